/*
 * Meant for a worker thread, since ConfigManager.load blocks. Message 100 is sent after load
 * whether or not it succeeded, so the splash always moves on.
 */
package com.zalratec.activity;

import com.utils.config.ConfigManager;

/** The splash's background loading: the remote configuration, then message 100 picks the splash ad. */
class LoadingRunnable implements Runnable {
	final LoadingActivity activity;

	LoadingRunnable(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ConfigManager.getInstance().load(activity);
		activity.splashHandler.sendEmptyMessage(100);
	}
}
