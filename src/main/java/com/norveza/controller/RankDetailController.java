/*
 * Fetches one page of the books on a ranking list, sending the rank id as id and the page as page.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.RankDetailData;

/** 排行榜书籍: request(0, rankId, page) */
public class RankDetailController extends ActivityController {

	private static final Api API = new Api(GET, "books?list=rank", RankDetailData.class, "id", "page");

	public RankDetailController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
