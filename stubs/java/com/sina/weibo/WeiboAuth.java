/*
 * Stand-in for the Sina Weibo sign-in SDK: the sign-in service is outside the app, so this stand-in
 * answers as the Weibo user uid would who confirms the authorisation in Weibo, handing back that uid
 * and the access token; a test may set either, or set uid to null for a user who cancels.
 */
package com.sina.weibo;

import android.app.Activity;

public class WeiboAuth {

	/** The Weibo user who confirms the authorisation; null: the user cancels it. */
	public static String uid = "5002";
	/** The access token Weibo hands out for the authorisation. */
	public static String token = "wbtoken5002";

	/** The authorised Weibo user as {uid, access token}, or null when the authorisation was not completed. */
	public static String[] authorize(Activity activity) {
		return uid == null ? null : new String[] { uid, token };
	}
}
