/*
 * The unbind counterpart of the bind result task. On code 200 the local bind data is cleared
 * before the page refresh, so the page shows the account as unbound.
 */
package com.norveza.activity;

import android.text.TextUtils;

import com.norveza.model.net.response.SinaUnbindResponse;

/**
 * 新浪微博解绑结果：成功时清除本地绑定信息并刷新页面，提示服务器信息。
 */
class AccountUnbindResultTask implements Runnable {
	private final AccountBindActivity activity;
	private final SinaUnbindResponse result;

	AccountUnbindResultTask(AccountBindActivity activity, Object result) {
		this.activity = activity;
		// Cast at construction; the caller must pass a SinaUnbindResponse.
		this.result = (SinaUnbindResponse) result;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		if (result.code == 200) {
			activity.clearSinaBindInfo();
			activity.refreshBindInfo();
		}
		if (!TextUtils.isEmpty(result.message)) {
			activity.showToast(result.message);
		}
	}
}
