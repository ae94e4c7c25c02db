/*
 * A singleton holding one pay-result callback; setting a new callback replaces the old one.
 * Results that arrive with no callback set are dropped. Both methods synchronize on the instance.
 */
package com.norveza.common;

import com.norveza.callback.DataCallback;

/**
 * 充值结果回调: 支付宝的结果交给当前登记的回调(-1 支付成功, -3 未支付); 充值首页关闭时清除.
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

	public synchronized void onPayResult(boolean paid) {
		if (callback != null) {
			callback.onEvent(paid ? -1 : -3, null);
		}
	}
}
