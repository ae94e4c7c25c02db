/*
 * Read-button handler for downloaded books; it calls BookCoverActivity.readBook with true, the
 * same call ChapterPayReadClickListener makes.
 */
package com.norveza.activity;

import android.view.View;

/** 封面页阅读按钮：打开阅读器（未登录时去登录） */
class DownloadedReadClickListener implements View.OnClickListener {
	final BookCoverActivity activity;

	DownloadedReadClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BookCoverActivity.readBook(activity, true);
	}
}
