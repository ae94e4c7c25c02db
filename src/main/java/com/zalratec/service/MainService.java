/*
 * Links the home activity to a shelf check. attach and detach set the volatile activity, and
 * refresh runs ShelfChecker.check on a new thread with this object as the callback. onEvent with
 * code -1 posts to the UI thread and refreshes every BookShelfFragment present.
 */
package com.zalratec.service;

import android.support.v4.app.Fragment;

import com.norveza.callback.DataCallback;
import com.norveza.common.ShelfChecker;
import com.zalratec.activity.BookShelfFragment;
import com.zalratec.activity.MainActivity;

/**
 * The home screen's background work while it is attached: each refresh asks the server which
 * shelf books have new chapters, and the shelf is shown again when marks came back.
 */
public class MainService implements DataCallback {
	private volatile MainActivity activity;

	public void attach(MainActivity activity) {
		this.activity = activity;
	}

	public void detach(MainActivity activity) {
		this.activity = null;
	}

	public void refresh() {
		// Reading the field once into a local keeps one activity for the whole call even if detach
		// runs meanwhile; with none attached, refresh does nothing.
		final MainActivity current = activity;
		if (current == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				ShelfChecker.check(current, MainService.this);
			}
		}.start();
	}

	@Override
	public void onEvent(int code, Object data) {
		// The same single read lets a detach that lands mid-check drop the result instead of
		// touching a gone screen.
		final MainActivity current = activity;
		if (code == -1 && current != null) {
			current.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Fragment fragment : current.getSupportFragmentManager().getFragments()) {
						if (fragment instanceof BookShelfFragment) {
							((BookShelfFragment) fragment).refreshShelf();
						}
					}
				}
			});
		}
	}
}
