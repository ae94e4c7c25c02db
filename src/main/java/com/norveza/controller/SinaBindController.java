/*
 * Unbinds a weibo account from a user; unbind wraps request, so callers pass the user id and key
 * in the order the endpoint names them.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.net.response.SinaUnbindResponse;

/** 解绑新浪微博 */
public class SinaBindController extends ActivityController {

	private static final Api UNBIND = new Api(POST, "user/unbind", SinaUnbindResponse.class, "userId", "sinaKey").reply();

	public SinaBindController(Context context) {
		super(context);
	}

	public void unbind(String userId, String sinaKey) {
		request(0, userId, sinaKey);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return UNBIND;
	}
}
