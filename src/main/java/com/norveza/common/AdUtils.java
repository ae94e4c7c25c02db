/*
 * Reads a boolean from the same "config" preferences file that FeatureUtils uses, so the keys
 * share one file.
 */
package com.norveza.common;

import android.content.Context;

/**
 * 广告开关, kept in prefs "config":"adEnabled" (off unless set).
 */
public class AdUtils {

	public static boolean isAdEnabled(Context context) {
		return context.getSharedPreferences("config", 0).getBoolean("adEnabled", false);
	}
}
