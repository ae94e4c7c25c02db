/*
 * Fetches a book's cover data with one GET and splits the reply on its code: only code "200" goes
 * through the base handling, and any other code is answered with -1 and an ErrorData bean.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.BookCoverData;
import com.norveza.model.bean.ErrorData;

import org.json.JSONObject;

/** 书籍封面: request(0, bookId, userId) -> BookCoverData, 失败时 ErrorData */
public class BookController extends ActivityController {

	private static final Api COVER = new Api(GET, "book/cover", BookCoverData.class, "bookId", "userId");

	public BookController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return COVER;
	}

	@Override
	protected void onAnswer(JSONObject envelope, Api api) throws Exception {
		// optString yields an empty string when the code field is absent, so such a reply takes
		// the error path.
		if ("200".equals(envelope.optString("code"))) {
			super.onAnswer(envelope, api);
		} else {
			answer(-1, toBean(envelope, ErrorData.class));
		}
	}
}
