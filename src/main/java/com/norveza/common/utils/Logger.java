/*
 * Thin wrapper over android.util.Log. All lines share one app-wide tag, and the caller's tag
 * becomes a prefix of the message.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志: Android log under the app tag given to init, each line prefixed with the caller's tag.
 */
public class Logger {

	private static String appTag = "norveza";

	public static void init(Context context, String tag) {
		// Replaces the tag for all later calls across the app; calls before init use the default.
		appTag = tag;
	}

	public static void debug(String tag, String msg) {
		Log.d(appTag, tag + ": " + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(appTag, tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(appTag, tag + ": " + msg);
	}
}
