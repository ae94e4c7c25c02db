/*
 * Stand-in for the Baidu Mobads SDK: hands out H5 native ad views, which show no ad.
 */
package com.baidu.mobads;

import android.content.Context;

public class BaiduNativeH5AdViewManager {
	private static final BaiduNativeH5AdViewManager instance = new BaiduNativeH5AdViewManager();

	public static BaiduNativeH5AdViewManager getInstance() {
		return instance;
	}

	public BaiduNativeH5AdView getBaiduNativeH5AdView(Context context, BaiduNativeAdPlacement placement, int defaultImage) {
		return new BaiduNativeH5AdView(context);
	}
}
