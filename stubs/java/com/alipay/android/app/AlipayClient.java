/*
 * Stand-in for the Alipay payment SDK: the payment service is outside the app, so this stand-in
 * takes no payment and always answers unpaid.
 */
package com.alipay.android.app;

import android.app.Activity;

public class AlipayClient {

	/** Blocking (call it on a worker thread); true when the order was paid. */
	public static boolean pay(Activity activity, String orderInfo) {
		return false;
	}
}
