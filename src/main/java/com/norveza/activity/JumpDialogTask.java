/*
 * Shows BookContentActivity's jumpDialog when run, but skips it if the activity is already
 * finishing by then.
 */
package com.norveza.activity;

/**
 * 延时显示来源跳转对话框
 */
class JumpDialogTask implements Runnable {

	private final BookContentActivity activity;

	JumpDialogTask(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.jumpDialog.show();
		}
	}
}
