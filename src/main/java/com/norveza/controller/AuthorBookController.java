/*
 * Routes every request, whatever its code, to one GET of an author's book list, sending the two
 * arguments as id and page.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.BookListResult;

/** 作者书籍: request(0, authorId, page) */
public class AuthorBookController extends ActivityController {

	private static final Api API = new Api(GET, "books?list=author", BookListResult.class, "id", "page");

	public AuthorBookController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
