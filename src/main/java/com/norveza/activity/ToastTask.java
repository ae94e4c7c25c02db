/*
 * Wraps one toast message so a base activity can post it through runOnUiThread; run passes the
 * stored activity and text to ToastUtil.show.
 */
package com.norveza.activity;

import android.app.Activity;

import com.norveza.common.utils.ToastUtil;

/**
 * 在UI线程中显示Toast, posted with runOnUiThread by the base activities.
 */
public class ToastTask implements Runnable {

	private final Activity activity;
	private final String message;

	public ToastTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, message);
	}
}
