/*
 * Shows search results for a keyword in a WebView, with its own search box, history popup and
 * retry view. The keyword arrives as the "keyword" intent extra. Each load encodes the box text
 * with KeywordEncoder, turns it into a URL with SearchUrlBuilder and loads it into the WebView.
 * onCreate gets a SearchResultController that reports back through onEvent and is released in
 * onDestroy, and it queues message 0 on SearchResultHandler. Keyword suggestions arrive as action
 * -1 and are shown through showResults.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.SearchHistoryPopup;
import com.norveza.callback.DataCallback;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BookSearchResultActivity extends ActivityBase implements View.OnClickListener,
		DataCallback {
	String logTag = "BookSearchResultActivity";
	String currentKeyword = "";

	com.norveza.common.SearchUrlBuilder urlBuilder;

	SearchHistoryPopup historyView;
	LinearLayout errorView;
	LinearLayout loadingView;

	boolean isSearching = false;

	com.norveza.controller.SearchResultController controller;

	/**
	 * Name under which SearchResultJavascriptInterface is exposed to scripts in the result page.
	 */
	private final String jsInterfaceName = "anSQForWebJS_SERP";
	WebView resultWebView;

	private List<com.norveza.logic.bean.SearchKeywordItem> results;

	private String keyword = "";

	RelativeLayout titleLayout;

	@Override
	public void onDestroy() {
		controller.release();
		super.onDestroy();
	}

	public static void start(Activity from, String keyword) {
		Intent intent = new Intent(from, BookSearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		ActivityNavigator.startActivity(intent, from);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The controller is created and given this callback before super.onCreate. onDestroy
		// releases it before the superclass teardown.
		controller = (com.norveza.controller.SearchResultController) com.norveza.controller.ControllerFactory
				.createController(12, this);
		controller.setCallback(this);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_booksearchresult);
		urlBuilder = new com.norveza.common.SearchUrlBuilder(this);
		MobclickAgent.onEvent(this, "24");
		handler.sendEmptyMessage(0);
	}

	public final void initViews() {
		// The box is filled from this extra before loadResultPage runs, because the page URL is
		// built from the box text rather than from this field.
		this.keyword = this.getIntent().getStringExtra("keyword");

		((ImageView) this.findViewById(R.id.btn_back)).setOnClickListener(this); // 返回
		this.findViewById(R.id.search_magnifyng).setOnClickListener(this); // 搜索按钮

		clearContainer = this.findViewById(R.id.clear_search_content);
		this.findViewById(R.id.bt_clear_searchbar).setOnClickListener(this);// 删除搜索框内容

		superView = findViewById(R.id.superView);
		superView.setOnTouchListener(new SearchResultTouchListener(this));

		historyView = new SearchHistoryPopup(this);
		this.backgroundView = findViewById(R.id.search_background);

		searchEdit = (EditText) findViewById(R.id.edit_searchbox);
		searchEdit.setText(keyword);
		searchEdit.setOnEditorActionListener(editorActionListener);
		clearContainer.setVisibility(View.VISIBLE);
		searchEdit.setOnClickListener(new SearchResultEditClickListener(this));
		searchEdit.addTextChangedListener(new SearchResultTextWatcher(this));
		titleLayout = (RelativeLayout) findViewById(R.id.toptitle);
		errorView = (LinearLayout) findViewById(R.id.include_error);
		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		findViewById(R.id.retry).setOnClickListener(this);

		resultWebView = (WebView) findViewById(R.id.search_result_webview);
		WebSettings wst = resultWebView.getSettings();

		// JavaScript must be enabled for the page to reach the interface added below; DOM storage
		// is enabled for the page as well.
		wst.setJavaScriptEnabled(true);
		wst.setDomStorageEnabled(true);
		resultWebView.addJavascriptInterface(new SearchResultJavascriptInterface(
				BookSearchResultActivity.this, BookSearchResultActivity.this),
				jsInterfaceName);

		wst.setSupportZoom(true);
		wst.setBuiltInZoomControls(true);

		resultWebView.setWebViewClient(new SearchResultWebViewClient(this));
		loadResultPage();
	}

	@Override
	public void onEvent(int actionId, Object data) {
		switch (actionId) {
		case -1:
			// Action -1 carries the keyword list, which is stored before message 1 is queued.
			this.results = (List<com.norveza.logic.bean.SearchKeywordItem>) data;
			handler.sendEmptyMessage(1);
			break;
		}
	}

	public final void setBackgroundVisible(boolean isVisible) {
		if (isVisible) {
			backgroundView.setVisibility(View.VISIBLE);
		} else {
			backgroundView.setVisibility(View.GONE);
		}
	}

	public final void showResults() {
		historyView.show(this, this.currentKeyword, titleLayout, results);
	}

	private View backgroundView;

	public final void searchFor(String key) {
		// isSearching is true only while this call runs. Only non-empty keys load a page and are
		// saved to history; afterwards the key is always written back into the box, with the
		// cursor at its trimmed length.
		isSearching = true;
		String result = key;
		if (result != null && !"".equals(result)) {
			com.norveza.common.utils.CommonUtils.hideSoftInput(this);

			String keyCoded = com.norveza.common.KeywordEncoder.encode(this, result);

			// The initial capacity of 50 is only a sizing hint; when passed to build, the builder
			// holds just the encoded keyword.
			StringBuilder old = new StringBuilder(50);
			old.append(keyCoded);
			String aim = urlBuilder.build(old);

			resultWebView.loadUrl(aim);

			if (!TextUtils.isEmpty(result)) {
				com.norveza.database.dao.impl.SearchHistoryDao.getInstance().saveKeyword(result);
			}
		} else {
			showToast("请填搜索词..");
		}

		searchEdit.setText(key);
		searchEdit.setSelection(key.trim().length());
		if (this.historyView != null) {
			this.historyView.dismiss();
		}
		isSearching = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActivityNavigator.finishActivity(this);
			break;

		case R.id.retry:
			// Retry reloads only when CommonUtils reports a network; otherwise the tap does
			// nothing.
			if (com.norveza.common.utils.CommonUtils.isNetworkAvailable(this)) {
				loadResultPage();
			}
			break;
		case R.id.search_magnifyng:
			doSearch();
			break;
		case R.id.bt_clear_searchbar: // 删除搜索框内容
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	final void doSearch() {
		String key = searchEdit.getText().toString();

		if (key == null || key.trim().length() == 0) {
			com.norveza.common.utils.ToastUtil.show(this, "请输入关键字");
			return;
		}

		com.norveza.common.utils.CommonUtils.hideSoftInput(this);

		if (historyView != null) {
			historyView.dismiss();
		}

		// History is saved before the network check, so an offline search is still recorded even
		// though no page loads. loadResultPage then reads the box again, still holding the
		// untrimmed text.
		com.norveza.database.dao.impl.SearchHistoryDao.getInstance().saveKeyword(key);
		MobclickAgent.onEvent(this, "25");
		if (com.norveza.common.utils.CommonUtils.isNetworkAvailable(this)) {
			loadResultPage();
		}
	}

	Handler handler = new SearchResultHandler(this);

	private TextView.OnEditorActionListener editorActionListener = new SearchResultEditorListener(this);

	EditText searchEdit = null;
	View clearContainer;
	private View superView;

	private void loadResultPage() {
		// Hides any error view before each load and shows the WebView afterwards. The URL always
		// comes from the current box text.
		errorView.setVisibility(View.GONE);

		String keyword = searchEdit.getText().toString();
		String keywordCoded = com.norveza.common.KeywordEncoder.encode(this, keyword);

		StringBuilder oldUrl = new StringBuilder(50);
		oldUrl.append(keywordCoded);
		String aim = urlBuilder.build(oldUrl);
		resultWebView.loadUrl(aim);

		resultWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
