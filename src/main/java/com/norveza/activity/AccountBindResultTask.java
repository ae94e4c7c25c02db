/*
 * Applies a bind response to the bind screen: it dismisses the waiting dialog, updates stored data
 * and views, and shows text.
 */
package com.norveza.activity;

import android.text.TextUtils;

import com.norveza.model.net.response.BindResult;

/**
 * 新浪微博绑定结果：成功时保存绑定信息并刷新页面，提示服务器信息。
 */
class AccountBindResultTask implements Runnable {
	private final AccountBindActivity activity;
	private final BindResult result;

	/**
	 * The response arrives as Object and is cast here, so a wrong type fails when the task is
	 * built.
	 */
	AccountBindResultTask(AccountBindActivity activity, Object result) {
		this.activity = activity;
		this.result = (BindResult) result;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		// Code 200 is the only success; any other code still shows the server message when there
		// is one.
		if (result.code == 200) {
			activity.saveSinaBindInfo(result);
			activity.refreshBindInfo();
		}
		if (!TextUtils.isEmpty(result.message)) {
			activity.showToast(result.message);
		}
	}
}
