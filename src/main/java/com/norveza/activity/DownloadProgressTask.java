/*
 * Forwards one book's download state and percent to the shelf adapter's setProgress. It keeps no
 * state of its own and leaves all drawing to the adapter.
 */
package com.norveza.activity;

/** 在书格上显示下载状态 */
class DownloadProgressTask implements Runnable {
	final BookShelfActivity activity;
	final int state;
	final String bookId;
	final float percent;

	DownloadProgressTask(BookShelfActivity activity, int state, String bookId, float percent) {
		this.activity = activity;
		this.state = state;
		this.bookId = bookId;
		this.percent = percent;
	}

	@Override
	public void run() {
		activity.bookAdapter.setProgress(bookId, state, percent);
	}
}
