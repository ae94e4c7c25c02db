/*
 * Makes one WeiboAuth.authorize call on the caller's thread and reports the outcome to the
 * listener exactly once, on that same thread.
 */
package com.norveza.sina;

import android.app.Activity;

import com.sina.weibo.WeiboAuth;

/**
 * 新浪微博授权: asks the Weibo SDK to authorise and hands the result to the listener.
 */
public class SinaLoginHelper {

	/** 新浪微博授权结果 */
	public interface AuthListener {
		/** 授权成功：新浪用户 uid 与 access token */
		void onComplete(String uid, String token);

		/** 授权未完成（取消或失败） */
		void onCancel();
	}

	/**
	 * bindMode 为 true 时授权用于绑定已有账户，否则用于登录。
	 */
	public static void login(Activity activity, boolean bindMode, AuthListener listener) {
		String[] auth = WeiboAuth.authorize(activity);
		if (auth == null) {
			listener.onCancel();
		} else {
			// A non-null result is read as the uid at index 0 and the token at index 1.
			listener.onComplete(auth[0], auth[1]);
		}
	}
}
