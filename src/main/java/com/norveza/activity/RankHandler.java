/*
 * Routes ranking results to the UI thread: message 1 shows the loaded ranking data, message 2
 * shows the failed state through RankActivity's static helper, and any other code does nothing.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 排行页Handler：1 显示排行数据，2 加载失败
 */
class RankHandler extends UiHandler {
	private final RankActivity activity;

	RankHandler(RankActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.showRankData();
		} else if (msg.what == 2) {
			RankActivity.showFailState(activity);
		}
	}
}
