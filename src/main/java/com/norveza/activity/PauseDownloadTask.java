/*
 * Marks a shelf book's cell as paused, keeping its progress at the current download's percentage.
 */
package com.norveza.activity;

import com.norveza.database.model.BookMarkInfo;

/** 书格显示暂停状态 */
class PauseDownloadTask implements Runnable {
	final BookShelfActivity activity;
	final BookMarkInfo info;

	PauseDownloadTask(BookShelfActivity activity, BookMarkInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void run() {
		// With no current download the cell shows 0 percent instead of reading from a null
		// download.
		float percent = activity.currentDownload != null ? activity.currentDownload.getDownloadPercent() : 0;
		// Passes state 2 with the book's id, which the adapter uses to find the cell.
		activity.bookAdapter.setProgress(info.getBookId(), 2, percent);
	}
}
