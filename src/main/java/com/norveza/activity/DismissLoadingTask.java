/*
 * Dismisses the password page's loading dialog, and does nothing when that dialog is null.
 */
package com.norveza.activity;

/**
 * 关闭设置密码页的等待框。
 */
class DismissLoadingTask implements Runnable {
	private final PasswordSettingActivity activity;

	DismissLoadingTask(PasswordSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
