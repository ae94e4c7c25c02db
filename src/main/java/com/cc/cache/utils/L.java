/*
 * Logs errors under one fixed tag.
 */
package com.cc.cache.utils;

import android.util.Log;

/**
 * 图片加载库的日志
 */
public final class L {

	private static final String TAG = "ImageLoader";

	private L() {
	}

	public static void e(Throwable e) {
		// String.valueOf makes an exception without a message log "null" as its text.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
