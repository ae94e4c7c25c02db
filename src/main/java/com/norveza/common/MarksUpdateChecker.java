/*
 * Runs ShelfChecker.check on a new thread, so the callback arrives on that worker thread rather
 * than the caller's.
 */
package com.norveza.common;

import android.content.Context;

import com.norveza.callback.DataCallback;

/**
 * 后台书签更新检查(通知栏提醒用)：在新线程里做书架更新检查
 */
public class MarksUpdateChecker {

	public static void checkUpdate(final Context context, final DataCallback callback) {
		new Thread() {
			@Override
			public void run() {
				ShelfChecker.check(context, callback);
			}
		}.start();
	}
}
