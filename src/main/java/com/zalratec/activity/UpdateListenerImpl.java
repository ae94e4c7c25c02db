/*
 * Forwards a found update to the home screen's dialog, passing the ready-made message text and
 * whether the update is forced.
 */
package com.zalratec.activity;

import com.zalratec.control.UpdateManager;

/** A newer version was found: the home screen shows the update dialog. */
class UpdateListenerImpl implements UpdateManager.OnUpdateListener {
	final MainActivity activity;

	UpdateListenerImpl(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNewVersion(String versionText, boolean force) {
		activity.showUpdateDialog(versionText, force);
	}
}
