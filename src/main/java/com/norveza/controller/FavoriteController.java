/*
 * Reads or edits the favorites: the type of the first argument picks the GET list endpoint or the
 * POST change endpoint, and onAnswer then picks the bean type from the reply code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.ErrorData;
import com.norveza.model.bean.FavoritItem;
import com.norveza.model.bean.NoticeData;

import org.json.JSONObject;

/**
 * 收藏: request(0, FavoriteAction.getList) -> List<FavoritItem>, 失败时 NoticeData;
 * request(0, bookId, add/remove) -> 成功 NoticeData, 失败 ErrorData(code "202" = 收藏夹已满).
 */
public class FavoriteController extends ActivityController {

	private static final Api LIST = new Api(GET, "favorites", FavoritItem.class, "action");
	private static final Api CHANGE = new Api(POST, "favorites", null, "bookId", "action");

	public FavoriteController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		// Routing goes by argument type, not by request code: a FavoriteAction selects LIST, and
		// anything else, such as a bookId string, selects CHANGE.
		return args[0] instanceof FavoriteAction ? LIST : CHANGE;
	}

	@Override
	protected void onAnswer(JSONObject envelope, Api api) throws Exception {
		boolean ok = "200".equals(envelope.optString("code"));
		if (ok && api == LIST) {
			super.onAnswer(envelope, api);
		} else {
			// Worked cases: LIST with a failing code gives NoticeData, CHANGE with "200" gives
			// NoticeData, and CHANGE with any other code gives ErrorData; all three answer with
			// -1.
			Class<?> type = ok || api == LIST ? NoticeData.class : ErrorData.class;
			answer(-1, toBean(envelope, type));
		}
	}
}
