/*
 * Passed to PasswordDialog. On success it clears the lock through LockManager, then MainActivity
 * leaves edit mode and refreshes the lock menu item; cancel leaves everything unchanged.
 */
package com.zalratec.activity;

import com.zalratec.control.LockManager;
import com.zalratec.widget.PasswordDialog;

/** The PIN was set or entered right: the shelf is unlocked and leaves edit mode. */
class PasswordCallback implements PasswordDialog.PasswordListener {
	final MainActivity activity;

	PasswordCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		LockManager.setLocked(false);
		activity.exitEditMode();
		activity.refreshLockMenuItem();
	}

	@Override
	public void onCancel() {
	}
}
