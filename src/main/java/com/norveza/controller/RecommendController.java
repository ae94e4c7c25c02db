/*
 * Serves the featured page through two GETs, picked by the first argument.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.net.bean.RecommendResponse;

import java.util.ArrayList;

/** 精选页: request(0, "recommend") -> RecommendResponse; request(0, "notice") -> 公告文字表 */
public class RecommendController extends ActivityController {

	private static final Api PAGE = new Api(GET, "store/page", RecommendResponse.class, "name");
	private static final Api NOTICES = new Api(GET, "store/notices", ArrayList.class);

	public RecommendController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		// Only the exact string "notice" selects the notice list; any other first argument,
		// "recommend" included, is sent as the store page name.
		return "notice".equals(args[0]) ? NOTICES : PAGE;
	}
}
