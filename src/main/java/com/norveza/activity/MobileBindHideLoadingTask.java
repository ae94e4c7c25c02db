/*
 * Dismisses AccountMobileBindActivity's loadingDialog when run. The null check lets it run before
 * any dialog was created.
 */
package com.norveza.activity;

/**
 * 关闭手机绑定页的等待框。
 */
class MobileBindHideLoadingTask implements Runnable {
	private final AccountMobileBindActivity activity;

	MobileBindHideLoadingTask(AccountMobileBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
