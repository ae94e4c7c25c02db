/*
 * Reads and writes the shelf-lock flag in the same preferences file the PIN pad uses; a missing
 * flag means unlocked, and commit writes synchronously before setLocked returns.
 */
package com.zalratec.control;

import android.content.Context;

import com.norveza.application.NorvezaApplication;

/** Whether the shelf is locked, kept in the preferences "shelf_lock". */
public class LockManager {

	public static boolean isLocked() {
		return NorvezaApplication.getInstance().getSharedPreferences("shelf_lock", Context.MODE_PRIVATE).getBoolean("locked", false);
	}

	public static void setLocked(boolean locked) {
		NorvezaApplication.getInstance().getSharedPreferences("shelf_lock", Context.MODE_PRIVATE).edit().putBoolean("locked", locked).commit();
	}
}
