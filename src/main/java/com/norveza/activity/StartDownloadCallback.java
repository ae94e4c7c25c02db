/*
 * Reports a failed download start: any code other than -1 shows a retry-later toast, and the data
 * is ignored.
 */
package com.norveza.activity;

import com.norveza.callback.DataCallback;

/** 开始下载的结果：拿不到书籍包时提示 */
class StartDownloadCallback implements DataCallback {
	final BookShelfActivity activity;

	StartDownloadCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int code, Object data) {
		if (code != -1) {
			activity.showToast("下载失败，请稍后重试");
		}
	}
}
