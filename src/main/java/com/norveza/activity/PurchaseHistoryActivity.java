/*
 * Lists the user's purchase history page by page, with a load-more footer, and shows an empty
 * layout when there is nothing to list. onCreate builds a PurchaseHistoryController (factory type
 * 8) with this activity as callback before super.onCreate, then sends whatLoad. initViews finds
 * the views; initListView wires the listeners, adds the footer and loads the current page. onEvent
 * stores the response and posts whatSuccess; on failure it posts whatFail before any page has
 * loaded, or whatAppend after. onDataLoaded merges items into histories and advances page. Tapping
 * an item opens the book only if it is not hidden and its cover state allows it; the adapter's
 * callback opens chapter history for a book.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.adapter.ChapterHistoryListener;
import com.norveza.activity.adapter.PurchaseHistoryAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PurchaseHistoryController;
import com.norveza.cont2.R;
import com.norveza.data.model.PurchaseHistoryItem;
import com.norveza.data.model.PurchaseHistoryResult;

import java.util.List;

/**
 * 购买历史界面<p>
 *
 */
public class PurchaseHistoryActivity extends ActivityBase implements OnClickListener, OnItemClickListener, ChapterHistoryListener, DataCallback {

    private PurchaseHistoryController historyController;

    ListView listView;
    private PurchaseHistoryAdapter adapter;
    /**
     * Created and added in initListView. onDataLoaded removes it when a later page comes back
     * empty.
     */
    LoadMoreFooter footerView;

    LinearLayout loadingLayout;
    // errorlayout
    LinearLayout errorLayout;
    TextView goShuchengButton;

    private RelativeLayout emptyLayout;

    CommonTitle titleBar;

    /**
     * The latest response, written by onEvent and read by onDataLoaded.
     */
    private PurchaseHistoryResult historyInfo;

    // 加载
    private final int whatLoad = 0;

    // 加载成功
    private final int whatSuccess = 1;

    // 加载失败
    private final int whatFail = 2;

    // 添加
    private final int whatAppend = 3;

    // 当前页
    int page = 1;

    // 购买历史总数
    int totalCount;

    /**
     * Stays null until the first non-empty page arrives. Whether it is null decides if a failure
     * posts whatFail or whatAppend.
     */
    List<PurchaseHistoryItem> histories = null;

    private UiHandler handler = new PurchaseHistoryHandler(this, this);

    /**
     * 设置监听、添加加载更多的footer并开始加载第一页
     */
    void initListView() {
        // Uses fields bound in initViews, so initViews must run first. The footer is added before
        // any adapter is set.
        titleBar.setLeftClickListener(this);
        goShuchengButton.setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        LoadMoreClickListener loadMoreListener = new LoadMoreClickListener(this);
        footerView = new LoadMoreFooter(this, loadMoreListener);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        loadPage();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 首次加载失败时显示错误页面
     */
    void showLoadError() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Requests the current page and switches the footer to loading. page advances only in
     * onDataLoaded, after a non-empty page.
     */
    final void loadPage() {
        historyController.request(0, page);
        footerView.showLoading();
    }

    public final void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.act_purchasehistory_null);
        listView = (ListView) findViewById(R.id.act_purchasehistory_list);
        goShuchengButton = (TextView) findViewById(R.id.purchasehistory_goshucheng);

    }

    @Override
    public final void onEvent(int event, Object ext) {
        switch (event) {
        case -1:
            historyInfo = (PurchaseHistoryResult) ext;
            handler.sendEmptyMessage(whatSuccess);
            break;

        default:
            // A failure before any page has loaded posts whatFail. After that it posts whatAppend,
            // so the list already shown is kept.
            if (histories == null) {
                handler.sendEmptyMessage(whatFail);
            } else {
                handler.sendEmptyMessage(whatAppend);
            }
            break;
        }
    }

    public final void onDataLoaded() {

        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // A response with no items shows the empty layout only when no earlier page was loaded.
        if (historyInfo != null && historyInfo.getItems() != null && historyInfo.getItems().size() > 0) {

            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // Integer.parseInt throws NumberFormatException if getTotal() is null or not a decimal
            // integer.
            totalCount = Integer.parseInt(historyInfo.getTotal());
            if (historyInfo.getItems() != null && historyInfo.getItems().size() > 0) {
                List<PurchaseHistoryItem> readHis = historyInfo.getItems();
                // 设置数据
                if (histories == null) {
                    // The first page's list object is kept, and later pages are appended to it,
                    // and the adapter is given that same list. For example, a 20-item page
                    // followed by a 15-item page gives 35 rows, and page becomes 3.
                    histories = readHis;
                } else {
                    histories.addAll(readHis);
                }
                if (adapter == null) {
                    adapter = new PurchaseHistoryAdapter(this);
                    adapter.setListener(this);
                    adapter.setData(histories);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(histories);
                    adapter.notifyDataSetChanged();
                }  // end if
                page++;
                // 显示更多view
                footerView.stopLoading();
            }

        } else if (histories != null && histories.size() > 0) {
            // an empty later page: the listed books stay, and there is nothing more to load
            listView.removeFooterView(footerView);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called through the adapter's listener. It passes the book id and chapter total to
     * PayChapterHistoryActivity.
     */
    @Override
    public final void openChapterHistory(String bookId, String chapterTotal) {
        Intent intent = new Intent(this, PayChapterHistoryActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterTotal", chapterTotal);
        ActivityNavigator.startActivity(intent, PurchaseHistoryActivity.this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.retry:
            if (CommonUtils.isNetworkAvailable(this)) {
                // Retry requests the current page directly, without switching the footer to
                // loading.
                historyController.request(0, page);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.purchasehistory_goshucheng:
            MainActivityGroup.launch(this);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created and given this activity as callback before super.onCreate runs. The controller
        // is released in onDestroy.
        historyController = (PurchaseHistoryController) ControllerFactory.createController(8, this);
        historyController.setCallback(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_purchasehistory);
        handler.sendEmptyMessage(whatLoad);
    }

    @Override
    protected void onDestroy() {
        historyController.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {

        // Positions at or beyond the list size are ignored, which covers the footer row. For
        // example, with 10 items the footer is at position 10, and 10 is not less than 10, so
        // nothing happens.
        if (histories != null && histories.size() > position) {
            PurchaseHistoryItem history = histories.get(position);
            // The book opens only when the hide state is "N" and the cover state is "1". Otherwise
            // a toast explains which check failed.
            if ("N".equals(history.getHideState())) {
                if ("1".equals(history.getCoverState())) {
                    BookDetailsActivity.launch(this, history.getBookId());
                } else {
                    showToast(getString(R.string.error_bookswitch_coverisclose));
                }
            } else {
                showToast(getString(R.string.error_bookswitch_ishide));
            }
        }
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
