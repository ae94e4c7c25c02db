/*
 * Fetches one page of books under a tag, sending the tag id and the page; the request code is
 * ignored.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.LabelResponse;

/** 标签书籍: request(0, tagId, page) */
public class LabelController extends ActivityController {

	private static final Api API = new Api(GET, "books?list=tag", LabelResponse.class, "id", "page");

	public LabelController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
