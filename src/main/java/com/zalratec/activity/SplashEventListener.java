/*
 * Treats dismissal and failure alike, so any failure reason ends the splash the same way a normal
 * close does.
 */
package com.zalratec.activity;

import com.baidu.mobads.SplashAdListener;

/** The Baidu splash ad ended or failed: on to the home screen. */
class SplashEventListener implements SplashAdListener {
	final LoadingActivity activity;

	SplashEventListener(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdDismissed() {
		activity.jumpToMain();
	}

	@Override
	public void onAdFailed(String reason) {
		activity.jumpToMain();
	}
}
