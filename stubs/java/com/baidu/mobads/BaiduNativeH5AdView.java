/*
 * Stand-in for the Baidu Mobads SDK: an H5 native ad view that loads no ad and tells its listener
 * so (onAdFail) on the main thread; it stays empty.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mobad.feeds.RequestParameters;

public class BaiduNativeH5AdView extends View {

	public interface BaiduNativeH5EventListner {
		void onAdClick();

		void onAdFail(String reason);

		void onAdShow();

		void onAdDataLoaded();
	}

	private BaiduNativeH5EventListner listener;

	BaiduNativeH5AdView(Context context) {
		super(context);
	}

	public void setEventListener(BaiduNativeH5EventListner listener) {
		this.listener = listener;
	}

	public void makeRequest(RequestParameters parameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFail("no ad");
				}
			}
		});
	}

	public void recordImpression() {
	}
}
