/*
 * Both endings of this splash ad, dismissal and having no ad to show, lead to the same jump, so
 * the splash never waits on a missing ad.
 */
package com.zalratec.activity;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/** The Tencent splash ad ended or had no ad: on to the home screen. */
class SplashAdListener implements SplashADListener {
	final LoadingActivity activity;

	SplashAdListener(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onADDismissed() {
		activity.jumpToMain();
	}

	@Override
	public void onNoAD(AdError error) {
		activity.jumpToMain();
	}
}
