/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): the size asked for a native ad (-1 full width,
 * -2 automatic height).
 */
package com.qq.e.ads.nativ;

public class ADSize {
	public ADSize(int width, int height) {
	}
}
