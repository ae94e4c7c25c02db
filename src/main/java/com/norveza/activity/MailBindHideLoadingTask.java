/*
 * Dismisses AccountMailBindActivity's loadingDialog when run. The null check makes it harmless
 * before any dialog exists.
 */
package com.norveza.activity;

/**
 * 关闭邮箱绑定页的等待框。
 */
class MailBindHideLoadingTask implements Runnable {
	private final AccountMailBindActivity activity;

	MailBindHideLoadingTask(AccountMailBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
