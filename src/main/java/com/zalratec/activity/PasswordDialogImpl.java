/*
 * Backs the PIN pad's storage hooks with one preferences file: checking compares the entry with
 * the stored PIN, saving overwrites it, and a PIN counts as set once the key exists.
 */
package com.zalratec.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.widget.PasswordDialog;

/** The shelf lock's PIN pad for the home screen; the PIN is kept in its preferences "shelf_lock". */
class PasswordDialogImpl extends PasswordDialog {
	private final SharedPreferences prefs;

	PasswordDialogImpl(Context context, MainActivity activity) {
		super(context);
		prefs = activity.getSharedPreferences("shelf_lock", Context.MODE_PRIVATE);
	}

	@Override
	protected boolean checkPassword(String password) {
		// With no PIN stored, the default is null, so no entry matches.
		return password.equals(prefs.getString("password", null));
	}

	@Override
	protected void savePassword(String password) {
		prefs.edit().putString("password", password).commit();
	}

	@Override
	protected boolean isPasswordSet() {
		return prefs.contains("password");
	}
}
