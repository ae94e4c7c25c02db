/*
 * Issues the pay screens' requests through ActivityController. Each public method calls request
 * with an index, and route maps that index directly into APIS, whose parameter names line up with
 * the passed arguments.
 */
package com.norveza.model;

import android.app.Activity;

import com.norveza.activity.PayAlipayActivity;
import com.norveza.controller.ActivityController;
import com.norveza.data.model.PayResult;
import com.norveza.model.bean.PayChannelInfo;
import com.norveza.model.bean.PayChannelResult;
import com.norveza.model.bean.PayOrderInfo;

/** 充值数据与下单 */
public class PayDataController extends ActivityController {

	/**
	 * The order is fixed: index 0 is info, 1 is channels, 2 is order and 3 is card. route reads
	 * APIS[what] directly, so any index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final Api[] APIS = { new Api(GET, "pay/info", PayOrderInfo.class).reply(),
			new Api(GET, "pay/channels", PayChannelResult.class, "modeId").reply(),
			new Api(POST, "pay/order", PayChannelInfo.class, "modeId", "channelId", "itemId").reply(),
			new Api(POST, "pay/card", PayResult.class, "modeId", "channelId", "itemId", "cardNo", "cardPwd").reply() };

	public PayDataController(Activity activity) {
		super(activity);
	}

	/** 充值首页 PayOrderInfo; 在支付宝充值页为支付宝(方式 1)的渠道 PayChannelResult */
	public void requestData() {
		// The choice depends on the type of the Activity that created this controller, so the same
		// call yields a different result type on each screen.
		if (context instanceof PayAlipayActivity) {
			requestChannels("1");
		} else {
			request(0);
		}
	}

	/** 一种充值方式的渠道与金额 -> PayChannelResult */
	public void requestChannels(String modeId) {
		request(1, modeId);
	}

	/** 支付宝下单 -> PayChannelInfo */
	public void requestPay(String modeId, String channelId, String itemId) {
		request(2, modeId, channelId, itemId);
	}

	/** 充值卡支付 -> data.model.PayResult */
	public void requestCardPay(String modeId, String channelId, String itemId, String cardNo, String cardPwd) {
		request(3, modeId, channelId, itemId, cardNo, cardPwd);
	}

	@Override
	protected Api route(int what, Object[] args) {
		return APIS[what];
	}
}
