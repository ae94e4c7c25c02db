/*
 * Applies a login result to a user record, then always saves the record through UserManager,
 * whatever the flag says.
 */
package com.norveza.common;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;

/**
 * 账户登录状态的记录。
 */
public class AccountHelper {

	/**
	 * 记录用户的登录状态并保存：loginFlag 为 "yes" 时记为已登录（已验证、记下登录时间）；
	 * session 非空时一并更新。
	 */
	public static void updateLoginState(Context context, UserInfo user, String session, String loginFlag) {
		if (user == null) {
			return;
		}
		if (!TextUtils.isEmpty(session)) {
			user.setSession(session);
		}
		// Only the exact string "yes" counts as a login. Any other flag, null included, leaves the
		// login state, user state and time unchanged, but the record is still saved.
		if ("yes".equals(loginFlag)) {
			user.setLoginState(UserInfo.LOGINSTATE_LOGINED);
			user.setUserState(UserInfo.USERSTATE_PASSED);
			user.setLoginTime(System.currentTimeMillis());
		}
		UserManager.saveUserInfo(context, user);
	}
}
