/*
 * Appends common query parameters to the caller's builder, which is changed in place.
 */
package com.norveza.common;

import android.content.Context;
import android.net.Uri;

import com.norveza.controller.ActivityController;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

/**
 * 网页地址加上公共参数: uid, session(有用户时)与 ver
 */
public class UrlParamsHelper {

	private final Context context;

	public UrlParamsHelper(Context context) {
		this.context = context;
	}

	public String buildUrl(StringBuilder url) {
		// Chooses "?" or "&" by whether the URL already has a query, so "a?x=1" gets "&" before
		// the new parameters.
		url.append(url.indexOf("?") < 0 ? '?' : '&');
		UserInfo user = UserManager.getUserInfo(context);
		if (user != null) {
			// Values are encoded; without a user, only ver is added.
			url.append("uid=").append(Uri.encode(user.getUserId())).append("&session=")
					.append(Uri.encode(user.getSession())).append('&');
		}
		return url.append("ver=").append(ActivityController.VERSION).toString();
	}
}
