/*
 * Loads a page of offer wall items. request(Object[]) forwards the array as the page and type
 * arguments of the single GET offerwall/list Api, and route ignores what.
 */
package com.norveza.model;

import android.content.Context;

import com.norveza.controller.ActivityController;
import com.norveza.model.bean.OfferWallItem;

/** 应用推荐列表: request(new Object[]{page, "app" 或 "game"}) -> List<OfferWallItem> */
public class DataLoader extends ActivityController {

	private static final Api LIST = new Api(GET, "offerwall/list", OfferWallItem.class, "page", "type");

	public DataLoader(Context context) {
		super(context);
	}

	public void request(Object[] args) {
		request(0, args);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return LIST;
	}
}
