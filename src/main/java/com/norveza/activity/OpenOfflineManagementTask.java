/*
 * Calls BookDownloadActivity.start with the bookshelf as its context when the task runs.
 */
package com.norveza.activity;

/** 离线管理：打开TXT下载列表 */
class OpenOfflineManagementTask implements Runnable {
	final BookShelfActivity activity;

	OpenOfflineManagementTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BookDownloadActivity.start(activity);
	}
}
