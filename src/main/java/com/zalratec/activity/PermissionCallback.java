/*
 * Passes the permission answer on to the splash screen; whatever the user chose, loading starts,
 * so a refusal never stalls the splash.
 */
package com.zalratec.activity;

import com.utils.permission.PermissionRequester;

/** The permissions were answered, granted or not: the splash starts loading. */
class PermissionCallback implements PermissionRequester.Callback {
	final LoadingActivity activity;

	PermissionCallback(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean granted) {
		activity.startLoading();
	}
}
