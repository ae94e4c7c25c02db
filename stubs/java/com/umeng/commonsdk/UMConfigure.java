/*
 * Stand-in for the Umeng common SDK configuration (com.umeng.commonsdk.UMConfigure): only the
 * members the app calls, all without effect.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
	}

	public static void setLogEnabled(boolean enabled) {
	}
}
