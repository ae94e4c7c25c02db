/*
 * Drives the recharge records page: code 0 sets up views, 1 shows records, 2 shows the error
 * layout when the first page fails, 3 marks the footer when a later page fails.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 充值记录Handler：0 初始化，1 显示记录，2 首页加载失败，3 加载更多失败
 */
class RechargeHandler extends UiHandler {
	private final RechargesActivity activity;

	RechargeHandler(RechargesActivity activity, DataCallback callback) {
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
			activity.showData();
			break;
		case 2:
			activity.loadingLayout.setVisibility(View.GONE);
			activity.errorLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			// A failed later page keeps the records already shown; only the footer changes.
			activity.loadMoreFooter.showLoadFailed();
			break;
		}
	}
}
