/*
 * Runs after a failed bind or unbind request and only closes the dialog, without any message.
 */
package com.norveza.activity;

/**
 * 绑定/解绑请求失败：关闭等待框。
 */
class AccountBindTimeoutTask implements Runnable {
	private final AccountBindActivity activity;

	AccountBindTimeoutTask(AccountBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
