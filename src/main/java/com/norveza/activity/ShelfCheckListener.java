/*
 * Receives the shelf update check result: only code -1 posts a shelf refresh, and other codes and
 * the data are ignored.
 */
package com.norveza.activity;

import com.norveza.callback.DataCallback;

/** 书籍更新检查结果：有结果时刷新书架 */
class ShelfCheckListener implements DataCallback {
	final BookShelfActivity activity;

	ShelfCheckListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int code, Object data) {
		if (code == -1) {
			BookShelfActivity.postShelfUpdate(activity);
		}
	}
}
