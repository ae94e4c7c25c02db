/*
 * Loads one store page's recommendation columns; the page name given at construction is appended
 * to the query string, so each instance serves exactly one page.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.net.bean.RecommendResponse;

/** 男生/女生页的推荐栏目: request(0) */
public class GenderRecommendController extends ActivityController {

	private final Api api;

	/** @param page "man" 或 "woman" */
	public GenderRecommendController(Context context, String page) {
		super(context);
		api = new Api(GET, "store/page?name=" + page, RecommendResponse.class);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return api;
	}
}
