/*
 * Click handler that calls the cover activity's startDownload, the same entry point that the
 * download-all and continue-unzip buttons use.
 */
package com.norveza.activity;

import android.view.View;

/** 封面页下载按钮：开始或继续整本下载 */
class ContinueDownloadClickListener implements View.OnClickListener {
	final BookCoverActivity activity;

	ContinueDownloadClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startDownload();
	}
}
