/*
 * One top-up mode: its id, display name and an isChange flag kept as a raw string.
 */
package com.norveza.model.bean;

/** 充值方式 */
public class PayDetail {
	private String modeId;
	private String modeName;
	private String isChange;

	public String getModeId() {
		return modeId;
	}

	public String getModeName() {
		return modeName;
	}

	public String getIsChange() {
		return isChange;
	}
}
