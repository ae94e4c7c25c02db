/*
 * Shows a ranked book list that a rank request with argument "1" fills, cached in LocalDataCache
 * under its own key and paged twenty at a time. bookList holds all books, loadedBooks holds those
 * given to the adapter, and pageIndex selects the slice loadPage appends. Unlike the other two,
 * this fragment starts a request from initViews itself, and its loadData only calls FragmentBase.
 * onAttach, then onCreateView and then initViews must run in that order, because initViews reads
 * the rootView inflated in onCreateView. Results reach onEvent, which ranks and saves them and
 * posts numbered handler messages.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.BookSearchParentActivity;
import com.norveza.activity.adapter.BookListAdapter;
import com.norveza.activity.viewport.SearchFooterView;
import com.norveza.activity.viewport.SearchListView;
import com.norveza.callback.DataCallback;
import com.norveza.common.LocalDataCache;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.SearchRankController;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.SearchResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookSearchRankFragment extends FragmentBase implements View.OnClickListener,
    DataCallback {
    private final String tag = "BookSearchRankFragment";
    private View rootView;
    private SearchListView listView;
    private BookListAdapter adapter;
    SearchFooterView footerView;
    BookSearchParentActivity parentActivity;
    private LinearLayout noDataView;
    LinearLayout loadingView;
    View errorView;
    /**
     * Codes sent are 0 after inflating, 1 on failure, 2 after a finished request and 3 when the
     * cache is empty.
     */
    UiHandler handler = new RankUiHandler(this, this);
    List<BookInfo> bookList = new ArrayList<BookInfo>();
    /**
     * Indices 0 to 19 form page 0, 20 to 39 page 1.
     */
    private final int pageSize = 20;
    int pageIndex = 0;
    List<BookInfo> loadedBooks = new ArrayList<BookInfo>();
    private SearchRankController rankController;

    /**
     * Appends one slice of bookList to loadedBooks, so calling it again with the same index
     * duplicates that slice. For 50 books and pageIndex 2, start is 40 and end is 60, and the size
     * bound stops it after index 49. It relies on the footer, list and status views that initViews
     * set up.
     */
    final void loadPage(int pageIndex) {
        int start = pageIndex * pageSize;
        int end = (pageIndex + 1) * pageSize;
        for (int i = start; i < end && i < bookList.size(); i++) {
            BookInfo info = bookList.get(i);
            loadedBooks.add(info);
        }
        // 所有书籍已加载完毕，改变显示
        if (loadedBooks.size() >= bookList.size() && listView.getFooterViewsCount() > 0) {
            footerView.findViewById(R.id.footer_show_dialog).setVisibility(View.GONE);
            footerView.findViewById(R.id.footer_back).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.footer_back).setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
            ((TextView) footerView.findViewById(R.id.footer_content)).setText("已加载全部");
        }
        // The adapter is built and bound when there is none or when the list view has none, as
        // after a new view; otherwise it only gets loadedBooks again.
        if (adapter == null || listView.getAdapter() == null) {
            this.adapter = new BookListAdapter(parentActivity);
            adapter.setBooks(loadedBooks);
            listView.setAdapter(adapter);
        } else {
            adapter.setBooks(loadedBooks);
            footerView.findViewById(R.id.footer_back).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.footer_show_dialog).setVisibility(View.GONE);
        }
        // The no-data view is shown when loadedBooks is empty and hidden otherwise.
        if (loadedBooks != null && loadedBooks.size() != 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 读取本地缓存的排行数据，没有缓存时通知重新加载
    static void loadCachedBooks(BookSearchRankFragment fragment) {
        // The cached list replaces bookList, dropping whatever it held.
        fragment.bookList = LocalDataCache.load("MBOOKSEARCHRANKLOCALDATANAME");
        if (fragment.bookList != null && fragment.bookList.size() != 0) {
            fragment.addFooter();
            // Cleared and rewound to page 0 first because loadPage appends to this list.
            fragment.loadedBooks.clear();
            fragment.pageIndex = 0;
            fragment.loadPage(fragment.pageIndex);
        } else {
            // A null or empty cache becomes an empty list so size checks keep working.
            fragment.bookList = new ArrayList<BookInfo>();
            fragment.handler.sendEmptyMessage(3);
        }
    }

    final void addFooter() {
        // The footer is added once, for 21 books or more, not for 20.
        if (listView.getFooterViewsCount() == 0 && bookList.size() > pageSize) {
            listView.addFooterView(footerView);
        }
    }

    /**
     * Unlike the other two fragments, this touches the status views without null checks, so
     * initViews must have run first. It is called from initViews and from the retry button.
     */
    private void loadRank() {
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        rankController.request(0, "rank", "1");
    }

    @Override
    public final void loadData() {
            // No check of bookList here, so requests start only from initViews and retry.
            super.loadData();
    }

    @Override
    public final void onEvent(int what, Object data) {
        // -1 means success with a SearchResponse; other codes log and post 1.
        switch (what) {
            case -1:
                List<BookInfo> list = ((SearchResponse) data).getBookList();
                // No books in the response leaves both lists untouched, but message 2 still
                // follows.
                if (list != null && list.size() > 0) {
                    bookList.clear();
                    // A new list, so the one the adapter shows is not changed off the UI thread;
                    // message 2 fills the new one and hands it to the adapter.
                    loadedBooks = new ArrayList<BookInfo>();
                    // 前三名标记名次
                    int tempIndex = 0;
                    // The first three books get source ids "1", "2" and "3", later ones "": three
                    // books give 1, 2, 3 and a fourth gets "".
                    for (int i = 0; i < list.size(); i++) {
                        BookInfo bookInfo = list.get(i);
                        if(0 == i){
                            tempIndex++;
                            bookInfo.setSourceId(""+tempIndex);
                        }else if(1 == i){
                            tempIndex++;
                            bookInfo.setSourceId(""+tempIndex);
                        }else if(2 == i){
                            tempIndex++;
                            bookInfo.setSourceId(""+tempIndex);
                        }else{
                            bookInfo.setSourceId("");
                        }
                        bookList.add(bookInfo);
                    }
                    // Saved under the key that loadCachedBooks reads.
                    LocalDataCache.save(bookList, "MBOOKSEARCHRANKLOCALDATANAME");
                }
                handler.sendEmptyMessage(2);
                break;
            default:
                Logger.e(tag, "加载失败。。。");
                handler.sendEmptyMessage(1);
                break;
        }
    }

    public final void initViews() {
        listView = (SearchListView) rootView.findViewById(R.id.search_rankinglist);
        footerView = new SearchFooterView(parentActivity);
        errorView = rootView.findViewById(R.id.include_error);
        loadingView = (LinearLayout) rootView.findViewById(R.id.include_loading);
        errorView.findViewById(R.id.retry).setOnClickListener(this);
        noDataView = (LinearLayout) rootView.findViewById(R.id.nodata_layout);
        listView.setOnItemClickListener(new RankItemClickListener(this));
        listView.setOnScrollListener(new RankScrollListener(this));
        listView.setSwipeListener(new RankListListener(this));
        // Every new view starts a fresh request, whether or not bookList already holds books.
        loadRank();
        MobclickAgent.onEvent(parentActivity, "189");
    }

    /**
     * Appends the page at pageIndex onto loadedBooks as it is.
     */
    public final void refresh() {
        addFooter();
        loadPage(pageIndex);
    }

    @Override
    public void onAttach(Activity activity) {
        // The first attached activity is kept.
        if (parentActivity == null) {
            parentActivity = (BookSearchParentActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Retry is ignored without a network.
                if (CommonUtils.isNetworkAvailable(parentActivity)) {
                    loadRank();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set up before the container check, so the controller exists even when this returns null.
        rankController = (SearchRankController) ControllerFactory.createController(5, parentActivity);
        rankController.setCallback(this);
        if (container == null) {
            return null;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(parentActivity);
        }
        if (savedInstanceState == null) {
            getArguments();
        }
        rootView = inflater.inflate(R.layout.book_search_rank_content, container, false);
        // Posted once rootView is set, which initViews needs.
        handler.sendEmptyMessage(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
