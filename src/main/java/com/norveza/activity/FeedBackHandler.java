/*
 * Main-looper handler for the feedback page: 0 builds the views, while 1 and 2 both call
 * FeedBackActivity.showSubmitResult, with true for code 1 and false for code 2. Unknown codes do
 * nothing.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 反馈页Handler：0 初始化，1 提交成功(清空内容)，2 提交失败
 */
class FeedBackHandler extends Handler {
	private final FeedBackActivity activity;

	FeedBackHandler(FeedBackActivity activity) {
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
			FeedBackActivity.showSubmitResult(activity, true);
			break;
		case 2:
			FeedBackActivity.showSubmitResult(activity, false);
			break;
		}
	}
}
