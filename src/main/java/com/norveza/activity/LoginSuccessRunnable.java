/*
 * Handles a login reply when run. It closes the wait dialog, then either stores the user and
 * finishes with RESULT_OK or shows the server's message.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.model.bean.result.LoginResponse;

/**
 * 登录应答：code 200 时保存登录用户，返回 RESULT_OK 并关闭登录页；否则提示服务器信息。
 */
class LoginSuccessRunnable implements Runnable {
	private final LoginActivity activity;
	private final LoginResponse response;

	LoginSuccessRunnable(LoginActivity activity, Object response) {
		this.activity = activity;
		// The cast runs at construction, so an object that is not a LoginResponse fails when the
		// task is created, not when it runs.
		this.response = (LoginResponse) response;
	}

	@Override
	public void run() {
		if (activity.loadingView != null) {
			activity.loadingView.dismiss();
		}
		// The constant comes first, so a null code takes the failure branch.
		if ("200".equals(response.code)) {
			LoginActivity.saveLoginUser(activity, response);
			// The result is set before finishing, so the caller receives RESULT_OK.
			activity.setResult(Activity.RESULT_OK, new Intent());
			ActivityNavigator.finishActivity(activity);
		} else {
			activity.showToast(TextUtils.isEmpty(response.message) ? "登录失败" : response.message);
		}
	}
}
