/*
 * Drives the purchase history page: code 0 sets up the views and then the list, 1 shows loaded
 * data, 2 reports a failed first load and 3 a failed next page.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 购买历史Handler：0 初始化并加载，1 显示数据，2 首次加载失败，3 加载更多失败
 */
class PurchaseHistoryHandler extends UiHandler {
	private final PurchaseHistoryActivity activity;

	PurchaseHistoryHandler(PurchaseHistoryActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			activity.initListView();
			break;
		case 1:
			activity.onDataLoaded();
			break;
		case 2:
			activity.showLoadError();
			break;
		case 3:
			// A failed next page only changes the footer, leaving the rows already shown in place.
			activity.footerView.showLoadFailed();
			break;
		}
	}
}
