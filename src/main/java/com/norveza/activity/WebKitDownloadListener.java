/*
 * Hands any download that a page starts to an ACTION_VIEW intent for its URL, so another app
 * handles the file.
 */
package com.norveza.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的文件下载交给系统浏览器
 */
class WebKitDownloadListener implements DownloadListener {
	private final WebKitActivity activity;

	WebKitDownloadListener(WebKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
