/*
 * One page of purchased books plus the total, which is held as a string.
 */
package com.norveza.data.model;

import java.util.List;

/** 已购书籍(history/books) */
public class PurchaseHistoryResult {
	private List<PurchaseHistoryItem> items;
	private String total;

	public List<PurchaseHistoryItem> getItems() {
		return items;
	}

	public String getTotal() {
		return total;
	}
}
