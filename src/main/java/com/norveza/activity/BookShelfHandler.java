/*
 * A main-looper handler for the shelf screen in which only one message code has an effect.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 书架消息：100 显示新版本提示 */
class BookShelfHandler extends Handler {
	final BookShelfActivity activity;

	BookShelfHandler(BookShelfActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog is shown only if it was built and the shelf is not finishing; every other
		// message code is ignored.
		if (msg.what == 100 && activity.updateDialog != null && !activity.isFinishing()) {
			activity.updateDialog.show();
		}
	}
}
