/*
 * Changes the password with a POST that declares no parameter names and no result class.
 */
package com.norveza.controller;

import android.content.Context;

/** 修改密码: request(0, 参数表); 结果为提示文字 */
public class PasswordModifyController extends ActivityController {

	private static final Api API = new Api(POST, "user/password", null);

	public PasswordModifyController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
