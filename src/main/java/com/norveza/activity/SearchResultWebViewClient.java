/*
 * Ties the result web view's load state to the activity's loading and error views.
 */
package com.norveza.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 结果页加载时显示加载视图，出错时显示重试视图
 */
class SearchResultWebViewClient extends WebViewClient {
	private final BookSearchResultActivity activity;

	SearchResultWebViewClient(BookSearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// On an error the web view itself is hidden and the error view shown, so no broken page
		// stays on screen; this is the overload that reports an error code and description.
		view.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
	}
}
