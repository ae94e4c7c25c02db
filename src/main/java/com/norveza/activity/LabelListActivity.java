/*
 * Lists the books under one label, given by the keywordId and keywordName intent extras, loading
 * them a page at a time through LabelController. initViews sends the first request. onEvent grows
 * bookList and pageIndex on success and sends a msg code to the handler, which does the UI work;
 * updateList then refreshes the adapter from bookList. A LoadMoreFooter with its own listener sits
 * under the list, and tapping a book opens its details unless the book or its cover is hidden.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.PlainBookListAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.LabelController;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.LabelResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍标签列表
 * 
 * 
 */
public class LabelListActivity extends ActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataCallback {

    private final int msgInit = 0;

    private final int msgLoaded = 1;

    private final int msgEmpty = 2;

    private final int msgMore = 3;

    private CommonTitle title;

    LabelController labelController;

    private LabelResponse response;

    /**
     * Label id read from the intent in initViews; it stays the same for every page request.
     */
    String keywordId = "";

    List<BookInfo> bookList, newList;

    /**
     * pageIndex is the next page to ask for. It starts at 1 and only rises after a page arrives,
     * so a failed request is repeated for the same page.
     */
    int pageIndex = 1, total;

    ListView listView;

    LinearLayout loadingLayout;

    private PlainBookListAdapter adapter;

    LoadMoreFooter loadMoreFooter;

    private Handler handler = new LabelListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_label);

        labelController = (LabelController) ControllerFactory.createController(
                40, this);
        labelController.setCallback(this);

        // msgInit is sent after setContentView so the setup it triggers finds the inflated layout.
        handler.sendEmptyMessage(msgInit);
    }

    public final void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);

        title = (CommonTitle) findViewById(R.id.title);
        title.setLeftClickListener(this);
        title.setTitle(getIntent().getStringExtra("keywordName"));
        keywordId = getIntent().getStringExtra("keywordId");

        listView = (ListView) findViewById(R.id.act_label_list);

        LabelListFooterListener footerListener = new LabelListFooterListener(this);

        loadMoreFooter = new LoadMoreFooter(this, footerListener);
        listView.addFooterView(loadMoreFooter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.retry).setOnClickListener(this);

        // 调用加载接口
        labelController.request(0, keywordId, Integer.valueOf(pageIndex));
        loadMoreFooter.showLoading();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onEvent(int statusCode, Object object) {
        switch (statusCode) {
        case -1:
            // The first page's list becomes bookList itself, and later pages are appended to it.
            // The adapter is handed a copy of it in updateList.
            pageIndex++;
            // Example: once page 1 arrives, pageIndex is 2, so the next request asks for page 2.
            response = (LabelResponse) object;
            newList = response.getBooks();
            if (bookList == null) {
                bookList = newList;
            } else {
                bookList.addAll(newList);
            }

            handler.sendEmptyMessage(msgLoaded);
            break;
        default:
            // A failure before any page has loaded means there is nothing to show, so msgEmpty is
            // sent; after that, the loaded books stay and msgMore is sent instead.
            if (bookList == null) {
                handler.sendEmptyMessage(msgEmpty);
            } else {
                handler.sendEmptyMessage(msgMore);
            }
            break;
        }
    }

    public final void updateList() {
        loadingLayout.setVisibility(View.GONE);
        // The adapter is built once. Both branches give it a fresh copy, so later addAll calls on
        // bookList don't change the adapter's data until the next update.
        if (adapter == null) {
            adapter = new PlainBookListAdapter(this, bookList);
            adapter.setData(new ArrayList<BookInfo>(bookList));
            listView.setAdapter(adapter);
        } else {
            adapter.setData(new ArrayList<BookInfo>(bookList));
            adapter.notifyDataSetChanged();
        }

        // The no-more text appears only when the loaded list is empty, and nothing here hides it
        // again.
        if (bookList.size() == 0) {
            ((TextView) findViewById(R.id.act_label_text_nomore))
                    .setVisibility(View.VISIBLE);
        }

        // total comes from the latest response's count string; a string that isn't a number throws
        // here.
        total = Integer.parseInt(response.getTotalCount());

        loadMoreFooter.stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            ActivityNavigator.finishActivity(this);
            break;
        case R.id.retry:
            // Retry does nothing while offline; online, it repeats the request for the current
            // pageIndex, which is the page that failed.
            if (CommonUtils.isNetworkAvailable(LabelListActivity.this)) {
                loadingLayout.setVisibility(View.VISIBLE);
                labelController.request(0, keywordId, Integer.valueOf(pageIndex));
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position bound keeps the footer row, whose position equals bookList.size(), from
        // being treated as a book.
        if (null != bookList && position < bookList.size()) {
            BookInfo bookInfo = bookList.get(position);
            Logger.debug("zhangsan", "hide:" + bookInfo.getBookHideState());
            Logger.debug("zhangsan", "cover:" + bookInfo.getCoverHideState());
            // A hide state other than "N" blocks opening, and then a cover state other than 1
            // blocks it; only books that pass both checks open the details screen.
            if (!"N".equals(bookInfo
                    .getBookHideState())) {
                showToast(getResources().getString(
                        R.string.error_bookswitch_ishide));
            } else if (1 != bookInfo
                    .getCoverHideState()) {
                showToast(getResources().getString(
                        R.string.error_bookswitch_coverisclose));
            } else {
                BookDetailsActivity.launchDirect(LabelListActivity.this,
                        bookInfo.getBookId());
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
