/*
 * Submits user feedback with one POST whose three arguments go out as action, content and contact,
 * whatever the request code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.FeedBackResponse;

/** 意见反馈: request(0, "submit", content, contact) */
public class FeedBackController extends ActivityController {

	private static final Api API = new Api(POST, "feedback", FeedBackResponse.class, "action", "content", "contact").reply();

	public FeedBackController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
