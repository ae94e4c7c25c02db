/*
 * One payment amount option with its id; both values are kept as strings, not numbers.
 */
package com.norveza.data.model;

import java.io.Serializable;

/** 充值金额 */
public class PayItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String amount;

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}
}
