/*
 * Stand-in for the Baidu Mobads SDK: the splash ad's listener, with the calls the app takes.
 */
package com.baidu.mobads;

public interface SplashAdListener {
	void onAdDismissed();

	void onAdFailed(String reason);
}
