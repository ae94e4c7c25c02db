/*
 * Empties the shared image directory and then the app cache directory through the activity's
 * clearDirectory, then dismisses the progress dialog.
 */
package com.norveza.activity;

import android.app.ProgressDialog;

import com.norveza.common.AppConstants;

/**
 * 清除缓存(图片目录与应用缓存目录)，完成后关闭进度框
 */
class CacheClearTask implements Runnable {
	private final SoftwareSettingActivity activity;
	private final ProgressDialog dialog;

	CacheClearTask(SoftwareSettingActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		activity.clearDirectory(AppConstants.imageDir);
		activity.clearDirectory(activity.getCacheDir().getPath());
		// The dismissal is posted to the UI thread because run may execute on a worker thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
