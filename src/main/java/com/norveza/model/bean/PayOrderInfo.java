/*
 * Top-up home data: reply code and message, the balance as a string, the available PayDetail modes
 * and a list of description strings.
 */
package com.norveza.model.bean;

import java.util.List;

/** 充值首页数据(pay/info) */
public class PayOrderInfo {
	private String code;
	private String message;
	private String balance;
	private List<PayDetail> payModes;
	private List<String> descriptions;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getBalance() {
		return balance;
	}

	public List<PayDetail> getPayModes() {
		return payModes;
	}

	public List<String> getDescriptions() {
		return descriptions;
	}
}
