/*
 * A main-looper Handler that silently discards messages once its activity is finishing.
 */
package com.norveza.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 界面Handler: runs on the main looper for its screen and drops messages once that screen is
 * finishing. A screen's controller callbacks (worker thread) are handed over through it.
 */
public class UiHandler extends Handler {

	private final Activity activity;

	/** the activity may be null (a fragment that has no activity yet) */
	public UiHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// The check runs at delivery, not at send, so messages posted before the screen closed are
		// dropped too. A null activity never drops a message.
		if (activity == null || !activity.isFinishing()) {
			super.dispatchMessage(msg);
		}
	}
}
