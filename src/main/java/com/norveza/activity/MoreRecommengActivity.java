/*
 * Lists every book of one recommended column, a page at a time. onEvent stores a successful result
 * and signals the handler, and showPage appends the books and advances page. The footer requests
 * the next page until the total page count is passed, and is then removed. A failure shows the
 * full error view while nothing is listed, otherwise only the footer is marked failed.
 */
package com.norveza.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.adapter.PlainBookListAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.controller.ControllerFactory;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐栏目的全部书籍（extras: columnId, title, color），分页加载
 */
public class MoreRecommengActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback, LoadMoreFooter.onLoadMoreListener {

	private ActivityController controller;
	private String columnId;
	/**
	 * The next page to request, starting at 1; it advances only when a page brings books.
	 */
	private int page = 1;
	/**
	 * Latest successful reply. It is written before the handler message is sent, so showPage reads
	 * the new value.
	 */
	private BookListResult result;
	private final List<BookInfo> books = new ArrayList<BookInfo>();
	private PlainBookListAdapter adapter;
	private ListView listView;
	private LoadMoreFooter footerView;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;

	/**
	 * what 1 means success; any other value is treated as a failure.
	 */
	private UiHandler handler = new UiHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);
			if (msg.what == 1) {
				showPage();
			} else if (books.isEmpty()) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				footerView.showLoadFailed();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_recommend);
		columnId = getIntent().getStringExtra("columnId");
		CommonTitle titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setTitle(getIntent().getStringExtra("title"));
		try {
			titleBar.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("color")));
		} catch (RuntimeException e) {
			// 栏目颜色缺失或格式不对时保留默认颜色
		}
		titleBar.setLeftClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
		errorLayout = (LinearLayout) findViewById(R.id.include_error);
		findViewById(R.id.retry).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.more_recommend_list);
		footerView = new LoadMoreFooter(this, this);
		listView.addFooterView(footerView);
		adapter = new PlainBookListAdapter(this, books);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		controller = ControllerFactory.createController(11, this);
		controller.setCallback(this);
		// The first page is requested immediately, and the loading view stays until the handler
		// hides it.
		controller.request(0, columnId, Integer.valueOf(page));
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEvent(int code, Object data) {
		if (code == -1) {
			// On failure this keeps the previous reply, but the failure branch never reads it.
			result = (BookListResult) data;
		}
		handler.sendEmptyMessage(code == -1 ? 1 : 2);
	}

	private void showPage() {
		errorLayout.setVisibility(View.GONE);
		if (result.getBooks() != null && result.getBooks().size() > 0) {
			books.addAll(result.getBooks());
			page++;
			adapter.notifyDataSetChanged();
		}
		footerView.stopLoading();
		// 已到最后一页时去掉加载更多
		if (TextUtils.isEmpty(result.getTotalPage()) || page > Integer.parseInt(result.getTotalPage())) {
			listView.removeFooterView(footerView);
		}
	}

	@Override
	public void onLoadMore() {
		controller.request(0, columnId, Integer.valueOf(page));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.retry:
			// Retry only with a network connection; otherwise the error view stays.
			if (CommonUtils.isNetworkAvailable(this)) {
				errorLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				// Re-requests the same page that failed, since page was not advanced.
				controller.request(0, columnId, Integer.valueOf(page));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row's position equals books.size(), so taps on it are ignored.
		if (position >= books.size()) {
			return;
		}
		BookInfo book = books.get(position);
		// Only books with hide state "N" and cover state 1 open the details page; the others get a
		// toast explaining why.
		if (!"N".equals(book.getBookHideState())) {
			showToast(getString(R.string.error_bookswitch_ishide));
		} else if (book.getCoverHideState() != 1) {
			showToast(getString(R.string.error_bookswitch_coverisclose));
		} else {
			BookDetailsActivity.launch(this, book.getBookId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The controller is released before super.onDestroy.
		controller.release();
		super.onDestroy();
	}
}
