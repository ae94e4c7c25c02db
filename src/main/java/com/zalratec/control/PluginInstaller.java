/*
 * Checks whether the system downloads provider is switched off and, if so, lets the caller send
 * the user to that package's app-details settings page to switch it back on.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/** The system's download manager: whether the user has turned it off, and its settings page to turn it on. */
public class PluginInstaller {

	private static final String DOWNLOADS = "com.android.providers.downloads";

	/** A device without that package has nothing turned off. */
	public static boolean isDownloadManagerEnabled(Context context) {
		try {
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS);
			// Any of the three disabled states counts as off; the default and enabled states both
			// count as on.
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			return true;
		}
	}

	public static void openDownloadManagerSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS));
		// NEW_TASK lets the page start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
