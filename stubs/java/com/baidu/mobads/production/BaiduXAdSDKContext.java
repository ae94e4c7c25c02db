/*
 * Stand-in for the Baidu Mobads SDK: its process-wide context, which holds nothing here.
 */
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {
	public static void exit() {
	}
}
