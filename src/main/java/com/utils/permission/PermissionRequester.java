/*
 * A request checks the permissions in PERMISSIONS and asks only for those not yet granted. While
 * the system dialog is open, the requester sits in the static pending slot. The activity's
 * onRequestPermissionsResult must be routed to the static method here, which matches the result by
 * request code and activity, reads the results and clears the slot before calling back.
 */
package com.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs that are not granted yet. The callback hears
 * whether all were granted, at once when nothing is missing, else when the activity hands on its
 * onRequestPermissionsResult.
 */
public class PermissionRequester {

	public interface Callback {
		void onResult(boolean granted);
	}

	static final int REQUEST_CODE = 1201;
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static PermissionRequester pending;
	private final Activity activity;
	private Callback callback;

	private PermissionRequester(Activity activity) {
		this.activity = activity;
	}

	public static PermissionRequester with(Activity activity) {
		return new PermissionRequester(activity);
	}

	public void request(Callback callback) {
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onResult(true);
			return;
		}
		this.callback = callback;
		// Only one request can be pending at a time; a newer request replaces an older one, and
		// the older callback is then never called.
		pending = this;
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		if (requestCode != REQUEST_CODE || pending == null || pending.activity != activity) {
			return;
		}
		boolean granted = true;
		for (int result : grantResults) {
			// Every result must be granted; an empty array leaves granted true.
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		Callback callback = pending.callback;
		pending = null;
		callback.onResult(granted);
	}
}
