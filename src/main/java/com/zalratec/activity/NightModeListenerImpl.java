package com.zalratec.activity;

import com.zalratec.control.NightModeManager;

/** A newer version was found: the home screen shows the update dialog. */
class NightModeListenerImpl implements NightModeManager.OnNightModeListener {
	final MainActivity activity;

	NightModeListenerImpl(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNewVersion(String versionText, boolean force) {
		activity.showUpdateDialog(versionText, force);
	}
}
