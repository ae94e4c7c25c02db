/*
 * A singleton over the "reddot" preferences, holding one boolean per key name. An unset key counts
 * as shown, so each flag is true until cleared.
 */
package com.norveza.common;

import android.content.SharedPreferences;

import com.norveza.application.NorvezaApplication;
import com.norveza.database.dao.impl.ConfigKey;

/**
 * 一次性标志: each ConfigKey is shown (true) until cleared, kept in prefs "reddot".
 */
public class RedDotManager {

	private static final RedDotManager instance = new RedDotManager();

	public static RedDotManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return NorvezaApplication.getInstance().getSharedPreferences("reddot", 0);
	}

	public boolean isRedDotShown(ConfigKey key) {
		return prefs().getBoolean(key.name(), true);
	}

	public void clearRedDot(ConfigKey key) {
		// Nothing here sets a key back to true once it has been cleared.
		prefs().edit().putBoolean(key.name(), false).commit();
	}
}
