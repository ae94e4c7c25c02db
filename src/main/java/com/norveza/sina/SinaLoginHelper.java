package com.norveza.sina;

import android.app.Activity;

/**
 * Stand-in for the Sina Weibo sign-in (the Weibo SDK is not part of this build): login never
 * signs anyone in; it reports the authorisation as cancelled to the listener, so the callers take
 * their "not completed" path.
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
		listener.onCancel();
	}
}
