/*
 * Fetches update info with a GET that takes no parameters.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.UpdateInfo;

/** 新版本信息: request(0, "") -> UpdateInfo, 失败时 null */
public class UserSettingController extends ActivityController {

	private static final Api UPDATE = new Api(GET, "app/update", UpdateInfo.class);

	public UserSettingController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return UPDATE;
	}

	@Override
	protected void answer(int code, Object data) {
		// Only code -1 keeps the data; every other code is passed on with null in its place.
		super.answer(code, code == -1 ? data : null);
	}
}
