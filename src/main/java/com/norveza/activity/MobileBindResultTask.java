/*
 * Carries a reply object into AccountMobileBindActivity.handleResult, so the static handler runs
 * wherever this task is posted.
 */
package com.norveza.activity;

/**
 * 在主线程处理验证码、验证与绑定的结果。
 */
class MobileBindResultTask implements Runnable {
	private final AccountMobileBindActivity activity;
	private final Object data;

	MobileBindResultTask(AccountMobileBindActivity activity, Object data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		AccountMobileBindActivity.handleResult(activity, data);
	}
}
