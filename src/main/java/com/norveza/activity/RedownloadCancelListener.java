/*
 * The cancel button of the web page's redownload prompt hides the prompt without starting any
 * download.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 重新下载提示的"取消"：隐藏提示
 */
class RedownloadCancelListener implements View.OnClickListener {
	private final WebKitActivity activity;

	RedownloadCancelListener(WebKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		WebKitActivity.setRedownToastVisible(activity, false);
	}
}
