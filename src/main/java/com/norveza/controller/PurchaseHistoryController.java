/*
 * Fetches one page of purchased books as a PurchaseHistoryResult; the only argument is the page
 * number, and the request code is ignored.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.data.model.PurchaseHistoryResult;

/** 已购书籍: request(0, page) */
public class PurchaseHistoryController extends ActivityController {

	private static final Api API = new Api(GET, "history/books", PurchaseHistoryResult.class, "page");

	public PurchaseHistoryController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
