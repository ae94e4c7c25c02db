/*
 * Runs the action at once when the user is logged in. Otherwise it opens the login screen and
 * neither runs nor queues the action.
 */
package com.norveza.common;

import android.app.Activity;

import com.norveza.activity.LoginActivity;
import com.norveza.model.manager.UserManager;

/**
 * 需要登录的操作：已登录时直接执行，否则先去登录
 */
public class LoginHelper {

	public static void checkLogin(Activity activity, Runnable onLoggedIn) {
		if (UserManager.isLoggedIn(activity)) {
			onLoggedIn.run();
		} else {
			LoginActivity.startLogin(activity);
		}
	}
}
