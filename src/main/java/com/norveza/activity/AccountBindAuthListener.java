/*
 * Bridges the login helper's authorization callbacks to the bind screen. A granted uid and token
 * start the bind request behind a loading dialog, while a cancel only shows a notice.
 */
package com.norveza.activity;

import com.norveza.sina.SinaLoginHelper;

/**
 * 绑定新浪微博的授权结果：授权成功后请求服务器绑定。
 */
class AccountBindAuthListener implements SinaLoginHelper.AuthListener {
	private final AccountBindActivity activity;

	AccountBindAuthListener(AccountBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String uid, String token) {
		// The dialog is shown before the request, so the result and failure tasks find one to
		// dismiss.
		activity.showLoadingDialog("正在绑定新浪微博");
		activity.requestSinaBind(uid, token);
	}

	@Override
	public void onCancel() {
		activity.showToast("新浪微博授权未完成");
	}
}
