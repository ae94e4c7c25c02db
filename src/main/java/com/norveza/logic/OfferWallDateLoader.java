/*
 * Fetches the offer wall's update time as a String through ActivityController. Every request,
 * whatever its what code, routes to the one GET offerwall/date Api.
 */
package com.norveza.logic;

import android.content.Context;

import com.norveza.controller.ActivityController;

/** 应用推荐的更新时间 "yyyy-MM-dd HH:mm:ss" */
public class OfferWallDateLoader extends ActivityController {

	private static final Api DATE = new Api(GET, "offerwall/date", String.class);

	public OfferWallDateLoader(Context context) {
		super(context);
	}

	public void load() {
		request(0);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return DATE;
	}
}
