/*
 * Dispatches startup messages to the Loading screen; message codes other than -1 and -5 are
 * ignored.
 */
package com.norveza.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 启动页的步骤：-1 检查升级并开始初始化，-5 超时后进入下一页
 */
class LoadingHandler extends Handler {

	private final Loading activity;

	LoadingHandler(Loading activity) {
		// Bound to the main looper, so the Loading calls run on the UI thread whichever thread
		// posts the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			activity.checkVersionUpgrade();
			activity.initServices();
			break;
		case -5:
			activity.goToNextPage();
			break;
		default:
			break;
		}
	}
}
