/*
 * Sends or checks an SMS code, using the request code as an index into APIS.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.net.response.SmsCodeResult;
import com.norveza.model.net.response.VerifyResult;

/** 短信验证码: request(0, phone, type) 发送; request(1, phone, code, type) 校验 */
public class SmsCodeController extends ActivityController {

	private static final Api[] APIS = { new Api(POST, "sms/send", SmsCodeResult.class, "phone", "type").reply(),
			new Api(POST, "sms/verify", VerifyResult.class, "phone", "code", "type").reply() };

	public SmsCodeController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		// Code 0 sends and code 1 verifies; any other code, such as 2 or -1, throws
		// ArrayIndexOutOfBoundsException.
		return APIS[what];
	}
}
