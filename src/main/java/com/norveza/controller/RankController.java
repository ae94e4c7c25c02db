/*
 * Loads the ranking index with a GET that takes no parameters, routed the same way for every
 * request code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.RankListData;

/** 排行首页: request(0) */
public class RankController extends ActivityController {

	private static final Api API = new Api(GET, "ranks", RankListData.class);

	public RankController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
