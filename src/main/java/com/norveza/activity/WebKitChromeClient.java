/*
 * Mirrors the WebView's load progress and page title onto the progress bar and title text of
 * WebKitActivity.
 */
package com.norveza.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页加载进度与标题
 */
class WebKitChromeClient extends WebChromeClient {
	private final WebKitActivity activity;

	WebKitChromeClient(WebKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// The bar stays visible while the page loads and hides at 100, so progress 99 shows it and
		// 100 hides it.
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.titleText.setText(title);
	}
}
