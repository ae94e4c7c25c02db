/*
 * Closes BookShelfActivity's more menu only if it exists and is showing, so running it twice or
 * too early does nothing.
 */
package com.norveza.activity;

class HideMoreMenuTask implements Runnable {
	final BookShelfActivity activity;

	HideMoreMenuTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.moreMenu != null && activity.moreMenu.isShowing()) {
			activity.moreMenu.dismiss();
		}
	}
}
