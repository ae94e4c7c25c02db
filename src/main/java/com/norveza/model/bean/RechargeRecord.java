/*
 * A single top-up: amount, mode name, time and state, each kept as a string.
 */
package com.norveza.model.bean;

/** 一条充值记录 */
public class RechargeRecord {
	private String amount;
	private String modeName;
	private String time;
	private String state;

	public String getAmount() {
		return amount;
	}

	public String getModeName() {
		return modeName;
	}

	public String getTime() {
		return time;
	}

	public String getState() {
		return state;
	}
}
