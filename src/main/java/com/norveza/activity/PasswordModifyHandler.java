/*
 * Runs the password-change screen's steps on the main thread, choosing by message code which
 * PasswordModifyActivity method to call.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 修改密码页的消息：0 初始化视图，1 提交，2 修改应答，3 失败提示。
 */
class PasswordModifyHandler extends Handler {
	private final PasswordModifyActivity activity;

	PasswordModifyHandler(PasswordModifyActivity activity) {
		// Bound to the main looper, so view calls run on the UI thread whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			break;
		case 1:
			activity.submitModify();
			break;
		case 2:
			activity.onModifyResult();
			break;
		case 3:
			// Shows the errorMessage the activity holds when the message is handled, so it has to
			// be set before code 3 is sent.
			activity.showToast(activity.errorMessage);
			break;
		}
	}
}
