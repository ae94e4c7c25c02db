/*
 * Reports page load start and finish to WebKitActivity and swaps the WebView for the error view
 * when a load fails. It also intercepts two special URLs from the page: those starting with
 * saveBookMarkPrefix save a web bookmark, and one equal to closeAction finishes the activity.
 */
package com.norveza.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页加载状态、加载错误，以及网页发出的保存书签、关闭窗口指令
 */
class WebKitViewClient extends WebViewClient {
	private final WebKitActivity activity;

	WebKitViewClient(WebKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		WebKitActivity.onPageLoadStarted(activity);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		WebKitActivity.onPageLoadFinished(activity);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Hiding the WebView and showing errorView replaces the failed page instead of drawing
		// over it.
		activity.webView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A prefix match sends the whole URL, query included, to saveWebBookMark; returning true
		// keeps the WebView from navigating to it.
		if (url.startsWith(activity.saveBookMarkPrefix)) {
			WebKitActivity.saveWebBookMark(activity, url);
			return true;
		}
		if (url.equals(activity.closeAction)) {
			ActivityNavigator.finishActivity(activity);
			return true;
		}
		// Any other URL returns false, so the WebView loads it itself.
		return false;
	}
}
