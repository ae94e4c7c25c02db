/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): the payment service is outside
 * the app, so this stand-in takes no payment and always answers unpaid (resultStatus 6001, the
 * payment was left without paying).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocking, called on a worker thread; returns the SDK's result string. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
