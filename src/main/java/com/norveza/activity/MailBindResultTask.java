/*
 * Processes the mail binding reply after hiding the wait dialog. Only a BindResult is acted on;
 * code 200 saves the binding and returns to the account binding page.
 */
package com.norveza.activity;

import android.text.TextUtils;

import com.norveza.model.net.response.BindResult;

/**
 * 邮箱绑定结果：code 200 时保存邮箱并回到账号绑定页，提示服务器信息。
 */
class MailBindResultTask implements Runnable {
	private final AccountMailBindActivity activity;
	private final Object data;

	MailBindResultTask(AccountMailBindActivity activity, Object data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		activity.hideLoading();
		// Null or any other type only hides the loading dialog.
		if (data instanceof BindResult) {
			BindResult result = (BindResult) data;
			if (result.code == 200) {
				AccountMailBindActivity.saveBindInfo(activity, result);
				AccountMailBindActivity.openAccountBind(activity);
			}
			// The server message is shown on success and failure alike, whenever it is not empty.
			if (!TextUtils.isEmpty(result.message)) {
				activity.showToast(result.message);
			}
		}
	}
}
