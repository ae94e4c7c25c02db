/*
 * Order reply for a pay channel: reply code, message and the order info string.
 */
package com.norveza.model.bean;

/** 支付宝下单应答(pay/order) */
public class PayChannelInfo {
	private String code;
	private String message;
	private String orderInfo;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderInfo() {
		return orderInfo;
	}
}
