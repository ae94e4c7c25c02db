/*
 * Starts an Alipay payment off the main thread and reacts to its outcome on the UI thread. pay
 * first sets this helper as PayCallbackManager's callback. It then runs the blocking
 * AlipayClient.pay on a TaskRunner worker and passes that call's result to the manager's
 * onPayResult. onEvent, the DataCallback entry, turns the outcome code into either navigation or a
 * toast.
 */
package com.norveza.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.alipay.android.app.AlipayClient;
import com.norveza.activity.PayActivity;
import com.norveza.callback.DataCallback;
import com.norveza.common.PayCallbackManager;
import com.norveza.common.TaskRunner;

/**
 * 支付宝充值: 在工作线程调起支付宝; 支付成功后以新 Intent 回到充值首页(它关闭并让账户页刷新余额), 未支付时提示.
 */
public class AlipayHelper implements DataCallback {

	private final Activity activity;

	public AlipayHelper(Activity activity) {
		this.activity = activity;
	}

	public void pay(final String orderInfo) {
		// Registered before the task starts, so the helper is already the manager's callback by
		// the time the worker hands over a result.
		PayCallbackManager.getInstance().setCallback(this);
		TaskRunner.run(new Runnable() {
			@Override
			public void run() {
				PayCallbackManager.getInstance().onPayResult(AlipayClient.pay(activity, orderInfo));
			}
		}, true);
	}

	@Override
	public void onEvent(final int code, Object data) {
		// The event may come from the worker thread, so starting an activity or showing a toast is
		// posted to the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Code -1 is handled as paid. CLEAR_TOP with SINGLE_TOP removes the screens above
				// the existing PayActivity and hands it the new intent, instead of stacking
				// another PayActivity.
				if (code == -1) {
					Intent intent = new Intent(activity, PayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
				} else {
					ToastUtil.show(activity, "支付未完成");
				}
			}
		});
	}
}
