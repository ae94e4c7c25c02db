/*
 * Fetches the details of one offer-wall item with a GET that sends itemId and sourceType; the
 * request code does not change the route.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.OfferWallItem;

/** 应用推荐详情: request(0, itemId, sourceType) */
public class OfferWallItemController extends ActivityController {

	private static final Api API = new Api(GET, "offerwall/item", OfferWallItem.class, "itemId", "sourceType");

	public OfferWallItemController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
