/*
 * Shows a topic: a header with the topic's image and intro, above a list of its books, fetched
 * page by page through a TopicController made by ControllerFactory with type 10. onCreate creates
 * the controller and registers this activity as its callback before super.onCreate, then reads
 * topicId and sends whatLoad to the handler. initViews builds the views and requests the current
 * page. onEvent advances page and stores the TopicInfo on -1, posting whatSuccess, or posts
 * whatFail for any other code; loadSuccess appends the books to the shared books list and
 * refreshes the adapter. Tapping a book opens BookDetailsActivity for its id.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.TopicBookAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.cc.cache.ImageManager;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.TopicController;
import com.norveza.cont2.R;
import com.norveza.data.model.TopicInfo;
import com.norveza.database.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页面<p>
 *
 */
public class ProjectDetailsActivity extends ActivityBase implements OnClickListener, DataCallback {
    // 当前页
    private int page = 1;
    // 列表数据
    private ListView listView;
    // 专题图片
    private ImageView projectImage;
    // 专题简介
    private TextView introText;
    // 重试按钮
    private TextView retryButton;
    // 专题数据管理
    private TopicController topicController;

    /**
     * Created on the first page that has books, and reused for later pages.
     */
    private TopicBookAdapter adapter;

    //errorlayout
    LinearLayout errorLayout;
    //loadlayout
    LinearLayout loadingLayout;

    // 专题ID
    private String topicId;

    // 标题栏
    private CommonTitle titleBar;

    // 加载
    private final int whatLoad = 0;

    // 加载成功
    private final int whatSuccess = 1;

    // 加载失败
    private final int whatFail = 2;

    /**
     * The latest response. It may be null after a -1 event with no result.
     */
    private TopicInfo topicInfo = null;

    //书籍
    List<BookInfo> books = new ArrayList<BookInfo>();

    // Handler
    private UiHandler handler = new ProjectDetailsHandler(this, this);

    public final void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        listView = (ListView) findViewById(R.id.act_projectdetails_list);

        // The header is inflated without a parent and added before loadSuccess sets an adapter;
        // older ListView versions accept header views only before an adapter is set.
        View headView = View.inflate(this, R.layout.act_projectdetails_head, null);

        projectImage = (ImageView) headView.findViewById(R.id.act_projectdetails_project_image);
        introText = (TextView) headView.findViewById(R.id.act_projectdetails_intro_text);
        retryButton = (TextView) findViewById(R.id.retry);

        // 加载headView
        listView.addHeaderView(headView);

        errorLayout = (LinearLayout) findViewById(R.id.include_error);

        titleBar.setTitle(getIntent().getStringExtra("topicName"));

        final String imgUrl = getIntent().getStringExtra("imgUrl");

        // The image URL comes from the "imgUrl" extra, with icon_def_bookimg_list as the default
        // drawable.
        ImageManager.getInstance().displayImage(imgUrl, projectImage, "default", R.drawable.icon_def_bookimg_list);

        retryButton.setOnClickListener(this);

        // On first load, page is 1.
        topicController.request(0, topicId, page);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onEvent(int event, Object ext) {

        switch (event) {
        case -1:
            // page is advanced here, even if the result is null or has no books. For example,
            // after page 1 succeeds, page is 2, and a retry after a later failure requests page 2.
            page++;
            topicInfo = (TopicInfo) ext;
            handler.sendEmptyMessage(whatSuccess);
            break;

        default:
            handler.sendEmptyMessage(whatFail);
            break;
        }
    }

    /**
     * [成功加载后隐藏view]<p>
     *
     */
    public final void loadSuccess() {
        // 隐藏errorLayout
        errorLayout.setVisibility(View.GONE);

        //隐藏loadingLayout
        loadingLayout.setVisibility(View.GONE);

        // A null topicInfo leaves both the list and the intro unchanged.
        if (topicInfo != null) {

            if (topicInfo.getBooks() != null && topicInfo.getBooks().size() > 0) {
                // Books are appended, so each successful page extends the list. The adapter is
                // given the same list again and then notified.
                books.addAll(topicInfo.getBooks());
                if (adapter == null) {
                    adapter = new TopicBookAdapter(this);
                    adapter.setData(books);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(books);
                    adapter.notifyDataSetChanged();
                }

            }
            introText.setText(topicInfo.getIntro());
        }

        // 列表点击
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占第一个位置
                position = position - 1;
                // Rows outside books after the header shift are ignored. For example, tapping the
                // header gives position 0, which becomes -1, so the method returns.
                if (position < 0 || position >= books.size()) {
                    return;
                }
                String bookId = books.get(position).getBookId();
                BookDetailsActivity.launch(ProjectDetailsActivity.this, bookId);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.retry:
            if (CommonUtils.isNetworkAvailable(this)) {
                // Retry requests whatever page is current at that point.
                topicController.request(0, topicId, page);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The null check keeps an existing controller. Either way the callback is set to this
        // activity before super.onCreate runs.
        if (topicController == null) {
            topicController = (TopicController) ControllerFactory.createController(10, this);
        }
        topicController.setCallback(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_projectdetails);

        topicId = getIntent().getStringExtra("topicId");

        handler.sendEmptyMessage(whatLoad);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
