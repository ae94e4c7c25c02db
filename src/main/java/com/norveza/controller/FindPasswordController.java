/*
 * Handles password recovery through two POST endpoints, chosen by the request code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.response.bean.FindPasswordResult;
import com.norveza.model.result.account.EmailFindResponse;

/** 找回密码: request(101, email) 邮箱; request(100, phone, password, code) 手机重设 */
public class FindPasswordController extends ActivityController {

	private static final Api MAIL = new Api(POST, "password/mail", EmailFindResponse.class, "email").reply();
	private static final Api RESET = new Api(POST, "password/reset", FindPasswordResult.class, "phone", "password", "code").reply();

	public FindPasswordController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		// Only code 101 selects the mail endpoint; every other code, not just 100, falls through
		// to the phone reset, which expects phone, password and code.
		return what == 101 ? MAIL : RESET;
	}
}
