/*
 * Handles app detail messages: 0 calls initViews, 1 binds the loaded item, 2 replaces the loading
 * view with the error view.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 应用详情Handler：0 初始化并加载，1 显示详情，2 加载失败
 */
class OfferWallItemHandler extends UiHandler {
	private final OfferWallItemActivity activity;

	OfferWallItemHandler(OfferWallItemActivity activity, DataCallback callback) {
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
			activity.bindData();
			break;
		case 2:
			activity.loadingView.setVisibility(View.GONE);
			activity.errorView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
