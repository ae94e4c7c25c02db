/*
 * Resumes a paused unzip by calling startDownload again, the same entry point used for
 * downloading.
 */
package com.norveza.activity;

import android.view.View;

/** 封面页继续解压按钮：重新交给下载管理，由它继续解压已下载的书包 */
class PausedUnzipClickListener implements View.OnClickListener {
	final BookCoverActivity activity;

	PausedUnzipClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startDownload();
	}
}
