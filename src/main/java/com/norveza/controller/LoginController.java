/*
 * One POST endpoint serves both login forms; the four parameter names cover account login and the
 * weibo form, which passes a null password, a token and a type.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.result.LoginResponse;

/** 登录: request(209, account, password); 新浪微博: request(209, uid, null, token, "sina") */
public class LoginController extends ActivityController {

	private static final Api API = new Api(POST, "user/login", LoginResponse.class, "account", "password", "token", "type").reply();

	public LoginController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
