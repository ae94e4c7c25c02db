/*
 * Fetches one page of the recharge history as RechargeListData; every request code routes to this
 * single endpoint.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.RechargeListData;

/** 充值记录: request(0, page) */
public class RechargeController extends ActivityController {

	private static final Api API = new Api(GET, "history/recharges", RechargeListData.class, "page");

	public RechargeController(Context context) {
		super(context);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return API;
	}
}
