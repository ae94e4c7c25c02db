/*
 * Binds an account through user/bind. bind passes its arguments in the order of BIND's names, so a
 * null code or token is simply not sent. Because of reply(), the callback gets a BindResult with
 * the server's code and message filled in, even when the binding is refused.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.net.response.BindResult;

/** 绑定账户(手机 1, 邮箱 2, 新浪微博 3) */
public class AccountBindController extends ActivityController {

	private static final Api BIND = new Api(POST, "user/bind", BindResult.class, "account", "password", "type", "code", "token").reply();

	public AccountBindController(Context context) {
		super(context);
	}

	public void bind(String account, String password, int type, String code, String token) {
		// The what value is ignored, since route always returns BIND.
		request(0, account, password, type, code, token);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return BIND;
	}
}
