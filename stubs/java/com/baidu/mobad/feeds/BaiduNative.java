/*
 * Stand-in for the Baidu Mobads SDK: a feed ad loader that loads no ad and tells its listener so
 * (onNativeFail) on the main thread.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

	public interface BaiduNativeNetworkListener {
		void onNativeLoad(List<NativeResponse> ads);

		void onNativeFail(NativeErrorCode code);
	}

	private final BaiduNativeNetworkListener listener;

	public BaiduNative(Context context, String apId, BaiduNativeNetworkListener listener) {
		this.listener = listener;
	}

	public void makeRequest(RequestParameters parameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			}
		});
	}

	public void destroy() {
	}
}
