/*
 * Sends a tap on the skip control straight to the splash screen's jump to the home screen.
 */
package com.zalratec.activity;

import android.view.View;

/** Skip on the Baidu splash ad: on to the home screen. */
class SkipClickListener implements View.OnClickListener {
	final LoadingActivity activity;

	SkipClickListener(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.jumpToMain();
	}
}
