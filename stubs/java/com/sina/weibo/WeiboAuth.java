/*
 * Stand-in for the Sina Weibo sign-in SDK: the sign-in service is outside the app, so this stand-in
 * signs nobody in; every authorisation ends as not completed.
 */
package com.sina.weibo;

import android.app.Activity;

public class WeiboAuth {

	/** The authorised Weibo user as {uid, access token}, or null when the authorisation was not completed. */
	public static String[] authorize(Activity activity) {
		return null;
	}
}
