/*
 * Stores the guide flag in the "tips" preferences under "showedNewVersionTip", written
 * synchronously via commit.
 */
package com.norveza.common;

import android.content.Context;

/**
 * 新手引导是否已看过(prefs "tips")
 */
public class GuidePreferences {

	public static void setGuideShown(Context context, boolean shown) {
		context.getSharedPreferences("tips", 0).edit().putBoolean("showedNewVersionTip", shown).commit();
	}
}
