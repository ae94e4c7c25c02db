/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): the splash ad's listener, with the calls the app
 * takes.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
	void onADDismissed();

	void onNoAD(AdError error);
}
