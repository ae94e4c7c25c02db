/*
 * Fetches suggestions for a search term with one GET that sends keyword, and ignores the request
 * code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.logic.bean.SearchKeywordItem;

/** 搜索联想词: request(0, keyword) */
public class SearchResultController extends ActivityController {

	private static final Api API = new Api(GET, "search/suggest", SearchKeywordItem.class, "keyword");

	public SearchResultController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
