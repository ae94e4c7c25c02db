/*
 * Checks for a newer app version and caches the answer for the UI. checkUpdate stores the listener
 * and starts a thread that calls app/version, compares the reply's version with this app's
 * versionCode, and saves the flag and the URL. Only a newer version not yet shown is posted to the
 * main thread for the listener.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;

import org.json.JSONObject;

/**
 * The app update check: asks the server's app/version whether a version newer
 * than this one exists, keeps the answer (hasNewVersion, the download URL) and tells the listener
 * of a newer version on the main thread.
 */
public class UpdateManager {

	public interface OnUpdateListener {
		void onNewVersion(String versionText, boolean force);
	}

	private static final UpdateManager instance = new UpdateManager();
	private Context context;
	private volatile OnUpdateListener listener;
	private volatile boolean newVersion;
	private volatile String downloadUrl;

	public static UpdateManager getInstance(Context context) {
		// Each call replaces the stored context with the application context, so the singleton
		// never keeps an activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void removeListener(OnUpdateListener listener) {
		// Only the listener given is cleared, so a screen that is leaving cannot drop a newer
		// screen's listener.
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public boolean hasNewVersion() {
		return newVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Checks on a worker thread. automatic: the app checks by itself (the only kind of check here);
	 * alreadyShown: the caller has shown the update, so only hasNewVersion and the URL are renewed.
	 */
	public void checkUpdate(boolean automatic, OnUpdateListener listener, final boolean alreadyShown) {
		this.listener = listener;
		final Context ctx = context;
		new Thread() {
			@Override
			public void run() {
				JSONObject reply = ActivityController.callApi(ctx, false, "app/version", null);
				final JSONObject data = reply == null ? null : reply.optJSONObject("data");
				// A failed call, or a reply without data, leaves the earlier answer untouched and
				// tells nobody.
				if (data == null) {
					return;
				}
				// A missing version reads as 0, which is not newer than any positive versionCode;
				// e.g. server 12 against versionCode 11 counts as newer.
				newVersion = data.optInt("version") > versionCode(ctx);
				downloadUrl = data.optString("downloadUrl");
				if (newVersion && !alreadyShown) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The listener is read when the post runs, not when the check began,
							// so a listener removed in the meantime is not called.
							OnUpdateListener current = UpdateManager.this.listener;
							if (current != null) {
								current.onNewVersion(ctx.getString(R.string.update_dialog_message, data.optString("version"),
										data.optString("message")), data.optBoolean("force"));
							}
						}
					});
				}
			}
		}.start();
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
