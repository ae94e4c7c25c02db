/*
 * Drives the recharge-card channel screen: code 3 sets up views, 0 asks payManager for the current
 * mode's channels, then 1 shows the loaded list or 2 shows the error state.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 充值卡渠道Handler：0 请求渠道列表，1 显示列表，2 加载失败，3 初始化
 */
class PayOtherHandler extends UiHandler {
	private final PayOtherActivity activity;

	PayOtherHandler(PayOtherActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.payManager.requestChannels(activity.modeId);
			break;
		case 1:
			activity.onPayListLoaded();
			break;
		case 2:
			// Loading is hidden as the error layout appears, so only one of the two is shown.
			activity.loadingLayout.setVisibility(View.GONE);
			activity.errorLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			activity.initViews();
			break;
		}
	}
}
