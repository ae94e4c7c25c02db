/*
 * Static holder for one Context; FTPServerService.getWifiIp reads it, so it must be set before
 * that call.
 */
package com.norveza.swiftp;

import android.content.Context;

/**
 * 界面可见期间交给FTP服务使用的 Context
 */
public class Globals {
	private static Context context;

	public static void setContext(Context context) {
		Globals.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
