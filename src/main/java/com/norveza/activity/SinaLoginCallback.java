/*
 * Turns Sina Weibo authorization into a login request, or shows a toast when it is cancelled.
 */
package com.norveza.activity;

import com.norveza.sina.SinaLoginHelper;

/**
 * 新浪微博登录授权结果：授权成功后用新浪 uid 与 token 走普通登录流程。
 */
class SinaLoginCallback implements SinaLoginHelper.AuthListener {
	private final LoginActivity activity;

	SinaLoginCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String uid, String token) {
		activity.showLoading();
		// The uid and token go to loginController with code 209, null in the third slot and the
		// source "sina".
		activity.loginController.request(209, uid, null, token, "sina");
	}

	@Override
	public void onCancel() {
		activity.showToast("新浪微博登录未完成");
	}
}
