/*
 * Callback that ignores its code and data and always asks the Loading screen to check the user's
 * books.
 */
package com.norveza.controller;

import com.norveza.callback.DataCallback;

/**
 * 当前用户读出后检查书架(预置书)
 */
class UserInfoCallback implements DataCallback {

	private final Loading activity;

	UserInfoCallback(Loading activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int code, Object data) {
		activity.checkUserBooks();
	}
}
