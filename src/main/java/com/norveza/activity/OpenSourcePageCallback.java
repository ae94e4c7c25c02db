/*
 * Dialog button handler that opens WebKitActivity with the stored URL, started through
 * ActivityNavigator from the given activity. The dialog itself is not dismissed here.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 确认后在网页窗口打开来源网页
 */
class OpenSourcePageCallback implements DialogInterface.OnClickListener {
	private final String url;
	private final Activity activity;

	OpenSourcePageCallback(String url, Activity activity) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, WebKitActivity.class);
		// The URL goes in exactly as it was given to the constructor, under the "TargetUrl" extra.
		intent.putExtra("TargetUrl", url);
		ActivityNavigator.startActivity(intent, activity);
	}
}
