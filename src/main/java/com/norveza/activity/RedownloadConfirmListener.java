/*
 * Confirming the redownload prompt hides it and then asks WebKitActivity to download the
 * TxtDownload given at construction.
 */
package com.norveza.activity;

import android.view.View;

import com.norveza.database.model.TxtDownload;

/**
 * 重新下载提示的"确定"：隐藏提示并重新下载
 */
class RedownloadConfirmListener implements View.OnClickListener {
	private final WebKitActivity activity;
	private final TxtDownload download;

	RedownloadConfirmListener(WebKitActivity activity, TxtDownload download) {
		this.activity = activity;
		this.download = download;
	}

	@Override
	public void onClick(View v) {
		// The prompt is hidden first, so it is no longer over the page when the download request
		// starts.
		WebKitActivity.setRedownToastVisible(activity, false);
		WebKitActivity.requestDownload(activity, download);
	}
}
