/*
 * Static helpers that use the application instance or a given context for screen density,
 * resources and toasts.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norveza.application.NorvezaApplication;

import java.util.Locale;

/**
 * Sizes and short messages with the application's context: dp to pixels, byte counts as text, the
 * status bar's height, a toast.
 */
public class DensityUtils {

	public static int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 9dp at density 1.5 gives 13.5,
		// plus 0.5 is 14.0, which becomes 14.
		return (int) (dp * NorvezaApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 1536 -> "1.5K", 3145728 -> "3.0M" */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1fK", bytes / 1024f)
				: String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the status_bar_height resource is missing, getIdentifier returns 0 and the method
		// returns a height of 0.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
