/*
 * Shows a short Toast, so callers need not pass a duration.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示工具; call it on the UI thread.
 */
public class ToastUtil {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
