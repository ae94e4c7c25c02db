/*
 * Reply to a card payment: two status strings and a message, read-only through getters.
 */
package com.norveza.data.model;

/** 充值卡支付应答(pay/card) */
public class PayResult {
	private String state;
	private String payState;
	private String message;

	public String getState() {
		return state;
	}

	public String getPayState() {
		return payState;
	}

	public String getMessage() {
		return message;
	}
}
