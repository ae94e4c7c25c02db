/*
 * A Handler that makes the menu view GONE when it receives message 0; all other message codes are
 * ignored.
 */
package com.norveza.activity.viewport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 菜单隐藏动画结束后（消息 0）隐藏菜单 View
 */
class MenuHideHandler extends Handler {

	private final BookContentMenuView view;

	MenuHideHandler(BookContentMenuView view) {
		// Bound to the main looper, so the view is changed on the UI thread no matter which thread
		// creates the handler.
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			view.setVisibility(View.GONE);
		}
	}
}
