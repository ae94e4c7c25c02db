/*
 * Hands UpdateManager's download URL to UpdateService as the "url" extra; force is fixed when the
 * dialog is built.
 */
package com.zalratec.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.norveza.service.UpdateService;
import com.zalratec.control.UpdateManager;

/** OK on the update dialog: the update download starts; a forced update also closes the home screen. */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final boolean force;

	ConfirmClickListener(MainActivity activity, boolean force) {
		this.activity = activity;
		this.force = force;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startService(new Intent(activity, UpdateService.class).putExtra("url",
				UpdateManager.getInstance(activity).getDownloadUrl()));
		// Finishing comes after startService, so the download goes on without the home screen.
		if (force) {
			activity.finish();
		}
	}
}
