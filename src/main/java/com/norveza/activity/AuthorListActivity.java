/*
 * Shows a paged list of books for the keyword whose id and name come from the intent, loaded
 * through controller type 410 cast to AuthorBookController. onCreate wires the controller and
 * sends msgInit to an AuthorListHandler. initView issues the first page request, for pageIndex 1.
 * Each result reaches onEvent, which appends the books and signals the handler with msgLoaded,
 * msgEmpty or msgNoMore. refreshList then gives the adapter a copy of the accumulated list.
 * Further pages are requested through the LoadMoreFooter and its AuthorListLoadMoreListener, and a
 * tapped row opens the book's detail page only if it passes two visibility checks.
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

import com.norveza.activity.adapter.AuthorBookAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.callback.DataCallback;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.AuthorBookController;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookListResult;

import java.util.ArrayList;
import java.util.List;

public class AuthorListActivity extends ActivityBase implements
		View.OnClickListener, AdapterView.OnItemClickListener, DataCallback {
	AuthorBookController controller;
	LoadMoreFooter footerView;
	LinearLayout loadingView;
	private CommonTitle title;
	private BookListResult bookListResult;
	List<BookInfo> books;
	List<BookInfo> newBooks;
	/**
	 * totalPages is parsed from the latest result in refreshList.
	 */
	int totalPages;
	String keywordId = "";
	ListView listView;
	private AuthorBookAdapter adapter;
	/**
	 * These are the message codes sent to handler: msgInit from onCreate, and the other three from
	 * onEvent by outcome.
	 */
	private final int msgInit = 0;
	private final int msgLoaded = 1;
	private final int msgEmpty = 2;
	private final int msgNoMore = 3;
	/**
	 * pageIndex is the next page to request; it starts at 1 and goes up only on a successful
	 * result, so the retry button asks for the same page again.
	 */
	int pageIndex = 1;

	private Handler handler = new AuthorListHandler(this);

	public final void initView() {
		title = (CommonTitle) findViewById(R.id.title);
		title.setLeftClickListener(this);
		title.setTitle(getIntent().getStringExtra("keywordName"));
		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		// keywordId overwrites the "" default with the extra, which is null when the intent lacks
		// it.
		keywordId = getIntent().getStringExtra("keywordId");
		listView = (ListView) findViewById(R.id.act_author_list);
		AuthorListLoadMoreListener listener = new AuthorListLoadMoreListener(this);
		footerView = new LoadMoreFooter(this, listener);
		listView.addFooterView(footerView);
		findViewById(R.id.retry).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The first request uses pageIndex 1, while both the footer spinner and the full-screen
		// loading view are shown.
		controller.request(0, keywordId, Integer.valueOf(pageIndex));
		footerView.showLoading();
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onEvent(int event, Object data) {
		switch (event) {
		case -1:
			// pageIndex is advanced before the data is handled: once page 1 arrives, the next
			// request asks for page 2.
			pageIndex++;
			bookListResult = (BookListResult) data;
			newBooks = bookListResult.getBooks();
			// The first page's list becomes books and later pages are appended to it; the adapter
			// is handed a copy of it in refreshList.
			if (books == null) {
				books = newBooks;
			} else {
				books.addAll(newBooks);
			}
			handler.sendEmptyMessage(msgLoaded);
			break;
		default:
			// A failure before any page arrived is reported as empty, and a failure after that is
			// reported as no more pages.
			if (books == null) {
				handler.sendEmptyMessage(msgEmpty);
			} else {
				handler.sendEmptyMessage(msgNoMore);
			}
			break;
		}
	}

	public final void refreshList() {
		loadingView.setVisibility(View.GONE);
		if (adapter == null) {
			// The adapter is constructed with books and then immediately given a copy, so later
			// appends to books do not reach it until the next setBooks.
			adapter = new AuthorBookAdapter(this, books);
			adapter.setBooks(new ArrayList<BookInfo>(books));
			listView.setAdapter(adapter);
		} else {
			adapter.setBooks(new ArrayList<BookInfo>(books));
			adapter.notifyDataSetChanged();
		}
		// The text_nomore view is made visible only when the accumulated list is empty; nothing
		// here hides it again.
		if (books.size() == 0) {
			((TextView) findViewById(R.id.text_nomore))
					.setVisibility(View.VISIBLE);
		}
		// getTotalPage is a string, so a value that is not numeric throws NumberFormatException.
		totalPages = Integer.parseInt(bookListResult.getTotalPage());
		footerView.stopLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.retry:
			// Without a network connection, retry does nothing and sends no request.
			if (CommonUtils.isNetworkAvailable(this)) {
				controller.request(0, keywordId, Integer.valueOf(pageIndex));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_author);
		controller = (AuthorBookController) ControllerFactory.createController(
				410, this);
		controller.setCallback(this);
		// The controller and its callback are in place before msgInit is sent, so they are ready
		// for any request made after that message.
		handler.sendEmptyMessage(msgInit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes books directly; the footer row and clicks before the first page are
			// ignored. A book opens only when its hide state is exactly "N" and its cover state is 1.
			if (books == null || position >= books.size()) {
				return;
			}
			BookInfo b = books.get(position);
			// These debug lines log the two visibility states of the tapped book before they are
			// checked.
			Logger.debug("author_list","hide:"+b.getBookHideState());
			Logger.debug("author_list","cover:"+b.getCoverHideState());
			if(!"N".equals(b.getBookHideState())){
				showToast(getResources().getString(R.string.error_bookswitch_ishide));
			}else if(b.getCoverHideState()!=1){
				showToast(getResources().getString(R.string.error_bookswitch_coverisclose));
			}else{
			BookDetailsActivity.launchDirect(this, b.getBookId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes through ActivityNavigator and is reported as handled; every other key goes
		// to ActivityBase.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			ActivityNavigator.finishActivity(this);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
