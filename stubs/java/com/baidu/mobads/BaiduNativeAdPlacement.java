/*
 * Stand-in for the Baidu Mobads SDK: the place an H5 native ad is asked for.
 */
package com.baidu.mobads;

public class BaiduNativeAdPlacement {
	String apId;

	public void setApId(String apId) {
		this.apId = apId;
	}
}
