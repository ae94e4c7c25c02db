/*
 * Two window tweaks: painting the status bar a colour from resources, which needs the
 * system-bar-background flag set first, or letting content show under a translucent bar.
 */
package com.zalratec.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/** The status bar of a screen: its colour, or translucent over the content. */
public class StatusBarUtils {

	public static void setStatusBarColor(Activity activity, int colorRes) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
	}

	public static void setTranslucent(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
