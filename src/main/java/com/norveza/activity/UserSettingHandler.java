/*
 * Routes settings-screen messages to the activity through UiHandler: what 0 builds the views, what
 * 1 refreshes the new-version badge, and any other code is ignored.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 设置页的消息：0 初始化视图，1 刷新新版本标记。
 */
class UserSettingHandler extends UiHandler {
	private final UserSettingActivity activity;

	UserSettingHandler(UserSettingActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			break;
		case 1:
			activity.updateNewVersionBadge();
			break;
		}
	}
}
