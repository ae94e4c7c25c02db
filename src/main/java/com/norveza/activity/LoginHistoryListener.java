/*
 * Relays the login history list's select and delete actions to LoginActivity's static helpers,
 * passing the chosen UserInfo through unchanged.
 */
package com.norveza.activity;

import com.norveza.database.model.UserInfo;

/**
 * 登录历史下拉列表的操作：选中账号填入输入框，删除账号。
 */
public class LoginHistoryListener {
	private final LoginActivity activity;

	LoginHistoryListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onSelect(UserInfo info) {
		LoginActivity.selectHistoryAccount(activity, info);
	}

	public void onDelete(UserInfo info) {
		LoginActivity.removeHistoryAccount(activity, info);
	}
}
