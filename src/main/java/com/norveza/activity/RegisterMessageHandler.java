/*
 * Drives the email register screen: code 0 sets up views, 2 hands the register answer to
 * MailRegisterActivity, and 3 reports failure in the loading view.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 邮箱注册页的消息：0 初始化视图，2 注册应答，3 注册失败。
 */
class RegisterMessageHandler extends UiHandler {
	private final MailRegisterActivity activity;

	RegisterMessageHandler(MailRegisterActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			break;
		case 2:
			MailRegisterActivity.postRegisterResult(activity);
			break;
		case 3:
			// With no loading view there is nothing to update, so the failure message is skipped.
			if (activity.loadingView != null) {
				// Made dismissible before the result is shown, so the user can close the failure
				// message.
				activity.loadingView.setDismissible(true);
				activity.loadingView.showResult(false, "网络异常，注册失败");
			}
			break;
		}
	}
}
