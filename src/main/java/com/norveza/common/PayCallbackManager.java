package com.norveza.common;

import com.norveza.callback.DataCallback;

/**
 * 充值结果回调: 支付宝的结果交给当前登记的回调(-1 支付成功, -3 未支付, data 为结果串); 充值首页关闭时清除.
 */
public class PayCallbackManager {

	private static final PayCallbackManager instance = new PayCallbackManager();
	private DataCallback callback;

	public static PayCallbackManager getInstance() {
		return instance;
	}

	public synchronized void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	/** result 为支付宝的结果串, resultStatus 9000 表示支付成功 */
	public synchronized void onPayResult(String result) {
		if (callback != null) {
			callback.onEvent(result != null && result.contains("resultStatus={9000}") ? -1 : -3, result);
		}
	}
}
