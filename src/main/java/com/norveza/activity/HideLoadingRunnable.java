/*
 * Dismisses LoginActivity's loadingView when posted. The null check lets it run even before any
 * loading view exists.
 */
package com.norveza.activity;

/**
 * 关闭登录页的等待框。
 */
class HideLoadingRunnable implements Runnable {
	private final LoginActivity activity;

	HideLoadingRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingView != null) {
			activity.loadingView.dismiss();
		}
	}
}
