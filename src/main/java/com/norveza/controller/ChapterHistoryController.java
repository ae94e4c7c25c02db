/*
 * Fetches one page of the chapters bought for a book; the arguments go page first and then bookId,
 * the reverse of the id-then-page lists.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.ChapterHistoryResult;

/** 一本书的已购章节: request(0, page, bookId) */
public class ChapterHistoryController extends ActivityController {

	private static final Api API = new Api(GET, "history/chapters", ChapterHistoryResult.class, "page", "bookId");

	public ChapterHistoryController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
