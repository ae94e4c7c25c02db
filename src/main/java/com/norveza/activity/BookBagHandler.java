/*
 * Main-thread dispatcher for the book bag screen. Loading requests, list display and the two empty
 * states each go to a static method of the activity.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 我的书包消息：1、2 加载，3 显示列表，4 无SD卡，5 无书包 */
class BookBagHandler extends Handler {
	final MyBookBagActivity activity;

	BookBagHandler(MyBookBagActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 2:
			MyBookBagActivity.loadBookBag(activity);
			break;
		case 3:
			MyBookBagActivity.showBookList(activity);
			break;
		case 4:
		case 5:
			// One call serves both empty states; true selects the no-SD-card variant.
			MyBookBagActivity.showNoneView(activity, msg.what == 4);
			break;
		default:
			break;
		}
	}
}
