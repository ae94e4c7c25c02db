/*
 * Fetches a full ranking list for the search page; unlike the books?list= endpoints, the list kind
 * is passed as the first argument.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.SearchResponse;

/** 排行全表(搜索页): request(0, "rank", 排行 id) */
public class SearchRankController extends ActivityController {

	private static final Api API = new Api(GET, "books", SearchResponse.class, "list", "id");

	public SearchRankController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
