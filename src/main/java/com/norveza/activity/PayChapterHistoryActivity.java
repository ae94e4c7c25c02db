/*
 * Shows a paged history of chapter purchases for the book named by the "bookId" extra, with the
 * "chapterTotal" extra as header text. Pages come from ChapterHistoryController. pageNumber starts
 * at 1 and grows after each successful reply, so loadPage always asks for the next page. onEvent
 * turns replies into UiHandler messages. showHistory appends each page to one list behind a single
 * adapter.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.ChapterHistoryAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.CommonUtils;
import com.norveza.controller.ChapterHistoryController;
import com.norveza.controller.ControllerFactory;
import com.norveza.cont2.R;
import com.norveza.model.bean.ChapterHistoryItem;
import com.norveza.model.bean.ChapterHistoryResult;

import java.util.List;

public class PayChapterHistoryActivity extends ActivityBase implements
		View.OnClickListener, DataCallback {

	CommonTitle titleBar;
	ListView historyList;
	LoadMoreFooter footerView;
	private ChapterHistoryAdapter historyAdapter;

	private ChapterHistoryController controller;
	private ChapterHistoryResult historyResult;
	List<ChapterHistoryItem> historyItems;

	LinearLayout loadingLayout;
	LinearLayout errorLayout;
	LinearLayout toastLayout;
	
	private TextView totalText;

	private final int MSG_START = 0;
	private final int MSG_LOADED = 1;
	private final int MSG_FAILED = 2;
	private final int MSG_MORE_FAILED = 3;

	int pageNumber;
	int chapterCount;
	private String chapterTotal;


	private String bookId;

	/**
	 * Pages are numbered from 1.
	 */
	public PayChapterHistoryActivity() {
		pageNumber = 1;
	}

	/**
	 * The footer is added only once, so a retry that runs this again does not stack footers. The
	 * first page is requested before the footer and loading layout are shown.
	 */
	private void initPage() {
		this.titleBar.setLeftClickListener(this);
		this.findViewById(R.id.retry).setOnClickListener(this);
		ChapterLoadMoreListener loadMoreListener = new ChapterLoadMoreListener(this);
		if (this.footerView == null) {
			this.footerView = new LoadMoreFooter(this, loadMoreListener);
			this.historyList.addFooterView(this.footerView);
		}
		loadPage();
		this.footerView.showLoading();
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	final void loadPage() {
		// Request code 0 with the current page. pageNumber only grows on success, so a failed page
		// is asked for again with the same number.
		controller.request(0, pageNumber, bookId);
	}

	public final void initViews() {
		this.titleBar = (CommonTitle) this.findViewById(R.id.title);
		this.titleBar.setLeftClickListener(this);

		this.historyList = (ListView) this.findViewById(R.id.act_paychapterhistory_list);
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.include_loading);
		this.errorLayout = (LinearLayout) this.findViewById(R.id.include_error);
		this.totalText = (TextView)this.findViewById(R.id.act_chapterTotal);
		this.toastLayout = (LinearLayout)this.findViewById(R.id.toast_lin);
	}

	@Override
	public void onEvent(int event, Object obj) {
		switch (event) {
		case -1:
			// The page counter advances before the result is shown, even when the page turns out
			// to be empty.
			pageNumber++;
			historyResult = (ChapterHistoryResult) obj;
			handler.sendEmptyMessage(MSG_LOADED);
			break;
		
		default:
			// A failure before any items arrive shows the error screen. A later failure sends
			// MSG_MORE_FAILED, which the handler ignores, keeping the current list.
			if (historyItems == null) {
				handler.sendEmptyMessage(MSG_FAILED);
			} else {
				handler.sendEmptyMessage(MSG_MORE_FAILED);
			}
			break;
		}
	}

	public final void showHistory() {
		this.loadingLayout.setVisibility(View.GONE);
		this.errorLayout.setVisibility(View.GONE);
		this.historyList.setVisibility(View.VISIBLE);
		this.totalText.setText(chapterTotal);
		// An empty or missing page only stops the footer.
		if (historyResult == null || historyResult.getItems() == null
				|| historyResult.getItems().size() == 0) {
			this.footerView.stopLoading();
			return;
		}

		// count must be a decimal string, or parseInt throws NumberFormatException.
		chapterCount = Integer.parseInt(historyResult.getCount());
		List<ChapterHistoryItem> resultItems = historyResult.getItems();
		// Later pages are added to historyItems, the list handed to the adapter on the first page,
		// so notifyDataSetChanged is enough to show them.
		if (historyItems == null) {
			historyItems = resultItems;
		} else {
			historyItems.addAll(resultItems);
		}
		if (historyAdapter == null) {
			historyAdapter = new ChapterHistoryAdapter(this);
			historyAdapter.setData(historyItems);
			this.historyList.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		this.footerView.stopLoading();
	
	}

	private UiHandler handler = new UiHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Also reached from the retry button, so the views are looked up again before the page
			// request. pageNumber is not reset.
			case MSG_START:
				initViews();
				initPage();
				return;

			case MSG_LOADED:
				showHistory();
				return;

			case MSG_FAILED:
				loadingLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				return;

			case MSG_MORE_FAILED:
				
				return;
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;

		case R.id.retry:
			if (CommonUtils.isNetworkAvailable(this)) {
				handler.sendEmptyMessage(MSG_START);
			}
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_paychapterhistory);
		// Factory id 48 gives the history controller, created only once per activity.
		if (controller == null) {
			controller = (ChapterHistoryController) ControllerFactory.createController(48, this);
		}
		controller.setCallback(this);
		bookId = this.getIntent().getStringExtra("bookId");
		chapterTotal = this.getIntent().getStringExtra("chapterTotal");
		handler.sendEmptyMessage(MSG_START);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Callback on pressing back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	

}
