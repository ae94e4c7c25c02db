/*
 * Fetches one page of a category's books in one sort order fixed at construction; the order is
 * appended to the query, so hot, end and new each need their own instance.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.data.bean.SortResult;

/** 分类书籍(一页): request(0, categoryId, page) */
public class SortDetailsController extends ActivityController {

	private final Api api;

	/** @param order "hot", "end" 或 "new" */
	public SortDetailsController(Context context, String order) {
		super(context);
		api = new Api(GET, "books?list=category&order=" + order, SortResult.class, "id", "page");
	}

	@Override
	protected Api route(int what, Object[] args) {
		return api;
	}
}
