/*
 * Fetches a book's catalog with a GET keyed by bookId, ignoring the request code; the reply is
 * read as the reader package's CatalogData.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.reader.bean.CatalogData;

/** 书籍目录: request(0, bookId) */
public class CatalogController extends ActivityController {

	private static final Api API = new Api(GET, "book/catalog", CatalogData.class, "bookId");

	public CatalogController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
