/*
 * A bookmark sync callback. Code -1 schedules a shelf refresh, and any other code reports failure
 * only when data is "yes". The update check then runs whenever there is a network, whatever the
 * result.
 */
package com.norveza.activity;

import com.norveza.callback.DataCallback;

/** 书签同步结果(工作线程)：成功刷新书架，需要提示时报告失败；有网络时接着检查书籍更新 */
class BookMarkSyncListener implements DataCallback {
	final BookShelfActivity activity;

	BookMarkSyncListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int code, Object data) {
		if (code == -1) {
			BookShelfActivity.postShelfUpdate(activity);
		} else if ("yes".equals(data)) {
			activity.showToast("书签同步失败");
		}
		if (BookShelfActivity.hasNetwork(activity)) {
			BookShelfActivity.checkShelfUpdates(activity);
		}
	}
}
