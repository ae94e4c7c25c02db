/*
 * When run, hands the register answer to the activity's handleRegisterResult.
 */
package com.norveza.activity;

/**
 * 在主线程处理注册应答。
 */
class RegisterResultRunnable implements Runnable {
	private final MailRegisterActivity activity;

	RegisterResultRunnable(MailRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handleRegisterResult();
	}
}
