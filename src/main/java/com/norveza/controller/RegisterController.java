/*
 * Registers an account with a POST that lists no parameter names; the reply is read as a
 * RegisterResponse.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.result.RegisterResponse;

/** 注册: request(0, 参数表) */
public class RegisterController extends ActivityController {

	private static final Api API = new Api(POST, "user/register", RegisterResponse.class).reply();

	public RegisterController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
