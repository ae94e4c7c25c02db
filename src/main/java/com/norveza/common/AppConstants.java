/*
 * Static holders for app-wide values. The SD card paths are built once, when the class loads, from
 * the external storage directory. The cached network type is set and cleared by callers.
 */
package com.norveza.common;

import android.content.Context;
import android.os.Environment;

/**
 * 全局常量: log tag, the app folders on the SD card, and the network type last seen by
 * ConnectionChangeReceiver.
 */
public class AppConstants {

	public static final String LOG_TAG = "norveza";
	/** app folder on the SD card */
	public static String rootPath = Environment.getExternalStorageDirectory().getPath() + "/norveza/";
	/** splash images */
	public static String imageDir = rootPath + "image/";
	/** downloaded TXT books */
	public static String txtFilePath = rootPath + "txt/";

	/** "wifi", an APN name, "other", or null when there is no network */
	private static String netType;

	public static void setNetType(String type) {
		netType = type;
	}

	/**
	 * Returns the last value passed to setNetType, or null before any call and after release.
	 */
	public static String getNetType(Context context) {
		return netType;
	}

	/** 退出时清除缓存的网络类型 */
	public static void release() {
		netType = null;
	}
}
