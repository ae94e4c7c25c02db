/*
 * Shows a ranking list of books in pages of 20. The rows come from LocalDataCache when a saved
 * ranking exists, and from SearchRankController otherwise. bookList holds the whole ranking and
 * loadedBooks holds the rows shown so far. showPage copies one page from the first list to the
 * second and binds it to the list adapter. Results arrive in onEvent, which labels and caches them
 * and then posts a numbered message to WomanUiHandler. onCreateView and the empty-cache path also
 * post numbered messages to it.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BookSearchWomanFragment extends FragmentBase implements
		OnClickListener, DataCallback {

	private final String tag = "BookSearchWomanFragment";

	BookSearchParentActivity activity;
	private BookListAdapter adapter;
	private View rootView;

	/**
	 * WomanUiHandler is given this fragment twice; onCreateView, onEvent and showCachedBooks post
	 * their numbered messages to it.
	 */
	UiHandler handler = new WomanUiHandler(this, this);

	/**
	 * The full ranking, from the cache or the last response; showCachedBooks replaces the list
	 * object, while onEvent refills it in place.
	 */
	List<BookInfo> bookList = new ArrayList<BookInfo>();

	private final int pageSize = 20;
	/**
	 * The page that refresh and showCachedBooks pass to showPage; showCachedBooks resets it to 0.
	 */
	int pageIndex = 0;

	private SearchListView listView;

	SearchFooterView footerView;

	LinearLayout loadingLayout;
	View errorView;
	private LinearLayout noDataLayout;

	/**
	 * Rows bound to the adapter; each showPage call appends one page, and the list is cleared
	 * before a fresh first page.
	 */
	List<BookInfo> loadedBooks = new ArrayList<BookInfo>();

	final void showPage(int pageIndex) {

		// Copies rows start to start+19, stopping at the end of bookList: with 45 books, page 0
		// adds rows 0 to 19 and page 2 adds only rows 40 to 44.
		int start = pageIndex * pageSize;

		for (int i = start; i < (pageIndex + 1) * pageSize
				&& i < (this.bookList.size()); i++) {
			BookInfo book = bookList.get(i);
			loadedBooks.add(book);
		}

		// Once every book is shown, and only if the footer is attached, the footer swaps its load
		// control for a transparent row with the end-of-list text.
		if (loadedBooks.size() >= this.bookList.size()
				&& listView.getFooterViewsCount() > 0) {
			footerView.findViewById(R.id.footer_show_dialog)
					.setVisibility(View.GONE);
			footerView.findViewById(R.id.footer_back)
					.setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.footer_back).setBackgroundColor(
					getResources().getColor(android.R.color.transparent));
			((TextView) footerView.findViewById(R.id.footer_content))
					.setText("已加载全部");
		}

		// The first call for each list view (so again when the view is made anew) creates and
		// attaches the adapter. Later calls reuse it and pass the same loadedBooks list again.
		if (adapter == null || listView.getAdapter() == null) {
			adapter = new BookListAdapter(activity);
			adapter.setBooks(loadedBooks);
			listView.setAdapter(adapter);

		} else {
			adapter.setBooks(loadedBooks);	
			footerView.findViewById(R.id.footer_back)
					.setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.footer_show_dialog).setVisibility(
					View.GONE);
		}

		// An empty page set shows the no-data layout; any rows hide it.
		if (loadedBooks == null || loadedBooks.size() == 0) {
			this.noDataLayout.setVisibility(View.VISIBLE);
		} else {
			this.noDataLayout.setVisibility(View.GONE);
		}

		// The loading and error views are hidden in every case, including the empty one.
		loadingLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	// Shows the locally cached ranking, or asks the handler to fetch it when nothing is cached.
	static void showCachedBooks(BookSearchWomanFragment fragment) {
		fragment.bookList = LocalDataCache
				.load("MBOOKSEARCH_WOMAN_LOCALDATANAME");
		if (fragment.bookList != null && fragment.bookList.size() != 0) {
			fragment.addFooter();
			fragment.loadedBooks.clear();
			fragment.pageIndex = 0;
			fragment.showPage(fragment.pageIndex);
		} else {
			fragment.bookList = new ArrayList<BookInfo>();
			fragment.handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Attaches the footer only when the ranking holds more than one page (20 books give none, 21
	 * give one) and it is not attached yet, so repeated calls add it once.
	 */
	final void addFooter()
	{
		if (listView.getFooterViewsCount() == 0
				&& this.bookList.size() > pageSize) {
			listView.addFooterView(footerView);
		}
	}

	private SearchRankController rankController;

	/**
	 * Shows the loading view when the views exist, then asks the controller for the ranking; the
	 * answer comes back through onEvent.
	 */
	private void requestRank() {
		
		if(this.loadingLayout != null){
			this.loadingLayout.setVisibility(View.VISIBLE);
		}
		
		rankController.request(0, "rank", "6");
	}

	@Override
	public final void loadData() {
		// Fetches only when no ranking is held, so a list already taken from the cache or the
		// network is not requested again.
		if (this.bookList == null || this.bookList.size() == 0) {
			requestRank();
			super.loadData();
		}
	}

	@Override
	public final void onEvent(int type, Object result) {
		switch (type) {
		// Type -1 carries a SearchResponse; the first three books get the rank labels "1", "2" and
		// "3" and the rest an empty label before the list is cached.
		case -1:
			SearchResponse response = (SearchResponse) result;
			List<BookInfo> bookInfos = response.getBookList();
			if (bookInfos != null && bookInfos.size() > 0) {

				bookList.clear();
				loadedBooks.clear();

				for (int i = 0; i < bookInfos.size(); i++) {
					BookInfo book = bookInfos.get(i);

					if (i == 0) {
						book.setSourceId("1");
					} else if (i == 1) {
						book.setSourceId("2");
					} else if (i == 2) {
						book.setSourceId("3");
					} else {
						book.setSourceId("");
					}
					bookList.add(book);
				}

				LocalDataCache.save(this.bookList,
						"MBOOKSEARCH_WOMAN_LOCALDATANAME");

			}

			// Message 2 is sent even when the response held no books; bookList and the cache then
			// keep their previous content.
			handler.sendEmptyMessage(2);
			break;

		// Any other type counts as a failure: it is logged and message 1 is posted.
		default:

			Logger.e(tag, "加载失败。。。");
			handler.sendEmptyMessage(1);
			break;
		}
	}

	public final void initViews() {
		listView = (SearchListView) rootView
				.findViewById(R.id.search_rankinglist);

		// The footer is created here but stays detached until addFooter finds more than one page.
		footerView = new SearchFooterView(this.activity);
		errorView = rootView.findViewById(R.id.include_error);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.include_loading);
		errorView.findViewById(R.id.retry).setOnClickListener(this);

		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_layout);

		listView.setOnItemClickListener(new WomanRankItemClickListener(this));

		listView.setOnScrollListener(new WomanRankScrollListener(this));

		listView.setSwipeListener(new WomanRankSwipeListener(this));
		MobclickAgent.onEvent(activity, "191");
	}

	public final void refresh() {
		addFooter();
		this.showPage(pageIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		if (this.activity == null) {
			this.activity = (BookSearchParentActivity) activity;
		}

		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retry:
			// Without a network the retry tap does nothing.
			if (CommonUtils.isNetworkAvailable(activity)) {
				requestRank();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A new controller is made for every view, and its callback is set before the early return
		// for a null container.
		rankController = (SearchRankController) ControllerFactory.createController(5, activity);
		rankController.setCallback(this);

		if (container == null) {
			return null;
		}

		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}

		if (savedInstanceState == null)
		{
			getArguments();
		}

		rootView = inflater.inflate(R.layout.book_search_rank_content, container,
				false);

		// Posted after rootView is assigned, so the handler's work can find the inflated layout.
		handler.sendEmptyMessage(0);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
