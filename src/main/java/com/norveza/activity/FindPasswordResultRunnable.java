/*
 * Dismisses the email password-recovery page's loading dialog when it exists; a null dialog is
 * skipped.
 */
package com.norveza.activity;

/**
 * 关闭邮箱找回密码页的等待框。
 */
class FindPasswordResultRunnable implements Runnable {
	private final FindPasswordByEmailActivity activity;

	FindPasswordResultRunnable(FindPasswordByEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
