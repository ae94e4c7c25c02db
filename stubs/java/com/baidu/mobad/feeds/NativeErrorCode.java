/*
 * Stand-in for the Baidu Mobads SDK: why a feed ad request failed.
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
	LOAD_AD_FAILED
}
