/*
 * A deferred action run once the login check passes, handing the clicked bookmark back to the
 * shelf's click handling.
 */
package com.norveza.activity;

import com.norveza.database.model.BookMarkInfo;

/** 登录检查通过后处理书架上被点击的书 */
class BookClickLoginCallback implements Runnable {
	final BookShelfActivity activity;
	final BookMarkInfo info;

	BookClickLoginCallback(BookShelfActivity activity, BookMarkInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void run() {
		BookShelfActivity.onBookClick(activity, info);
	}
}
