/*
 * Result callback for the cover page's download start. Any code other than -1 shows a retry toast,
 * -1 shows nothing, and the data object is ignored.
 */
package com.norveza.activity;

import com.norveza.callback.DataCallback;

/** 封面页开始下载的结果：拿不到书籍包时提示（按钮状态由下载监听更新） */
class DownloadStartCallback implements DataCallback {
	final BookCoverActivity activity;

	DownloadStartCallback(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int code, Object data) {
		if (code != -1) {
			activity.showToast("下载失败，请稍后重试");
		}
	}
}
