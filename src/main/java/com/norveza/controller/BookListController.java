/*
 * Loads the category groups with a single GET that takes no parameters; every request code and
 * argument list routes to it.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.SortGroup;

/** 分类组: request(0) */
public class BookListController extends ActivityController {

	private static final Api API = new Api(GET, "categories", SortGroup.class);

	public BookListController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
