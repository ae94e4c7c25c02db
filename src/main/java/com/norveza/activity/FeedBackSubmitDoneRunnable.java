/*
 * Dismisses the feedback page's loading dialog without a null check, so that dialog must already
 * exist when this runs.
 */
package com.norveza.activity;

/**
 * 反馈提交结束：关闭"正在提交"对话框
 */
class FeedBackSubmitDoneRunnable implements Runnable {
	private final FeedBackActivity activity;

	FeedBackSubmitDoneRunnable(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingDialog.dismiss();
	}
}
