/*
 * Every request goes to user/profile by POST. With no parameter names, only List arguments of
 * name-value pairs are sent, and the null type makes the result the response message.
 */
package com.norveza.controller;

import android.content.Context;

/** 修改资料: request(0, 参数表); 结果为提示文字 */
public class AccountController extends ActivityController {

	private static final Api API = new Api(POST, "user/profile", null);

	public AccountController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
