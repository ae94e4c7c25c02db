/*
 * Reply to a purchase: code, message, payment state and balance, all strings;
 * ReaderController.onPayResult treats code "200" as success.
 */
package com.norveza.model.bean;

/** 购买结果(book/buy) */
public class PurchaseResult {
	private String code;
	private String message;
	private String payState;
	private String balance;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPayState() {
		return payState;
	}

	public String getBalance() {
		return balance;
	}
}
