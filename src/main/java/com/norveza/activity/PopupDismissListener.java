/*
 * Whenever the login history popup closes, asks LoginActivity through hideHistory to restore the
 * pull-down icon.
 */
package com.norveza.activity;

import android.widget.PopupWindow;

/**
 * 登录历史下拉框关闭时恢复下拉图标。
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
	private final LoginActivity activity;

	PopupDismissListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		LoginActivity.hideHistory(activity);
	}
}
