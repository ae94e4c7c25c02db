/*
 * Fetches one page of free books; the single argument is the page, and every request code routes
 * here.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.net.model.FreeResponse;

/** 限免书籍: request(0, page) */
public class FreeController extends ActivityController {

	private static final Api API = new Api(GET, "books?list=free", FreeResponse.class, "page");

	public FreeController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
