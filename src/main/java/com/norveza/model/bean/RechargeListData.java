/*
 * One page of top-up records with the total page count and a hint string, all read-only.
 */
package com.norveza.model.bean;

import java.util.List;

/** 充值记录(history/recharges) */
public class RechargeListData {
	private List<RechargeRecord> records;
	private String totalPages;
	private String hint;

	public List<RechargeRecord> getRecords() {
		return records;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public String getHint() {
		return hint;
	}
}
