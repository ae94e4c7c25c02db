/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): a splash ad that shows no ad and tells its
 * listener so (onNoAD) on the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
	private final SplashADListener listener;

	public SplashAD(Activity activity, View skipView, String appId, String posId, SplashADListener listener, int fetchDelay) {
		this.listener = listener;
	}

	public void fetchAndShowIn(ViewGroup container) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError());
			}
		});
	}
}
