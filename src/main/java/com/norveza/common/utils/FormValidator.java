/*
 * Form checks used to validate account fields. Empty input gets its own prompt before the format
 * is checked, and each check returns whether its hint was hidden.
 */
package com.norveza.common.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 表单校验: each check shows its hint in the given view when the input is wrong, hides it
 * otherwise, and says whether the input is good.
 */
public class FormValidator {

	/**
	 * INVISIBLE, not GONE, keeps the hint's space so the form does not shift when it appears or
	 * disappears.
	 */
	private static boolean hint(TextView view, String error) {
		if (error != null) {
			view.setText(error);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		return error == null;
	}

	public static boolean checkEmail(String email, TextView hintView) {
		return hint(hintView, TextUtils.isEmpty(email) ? "请输入邮箱账号"
				: AccountValidator.isEmail(email) ? null : "邮箱格式错误，请重新输入");
	}

	/** 6 to 16 letters or digits */
	public static boolean checkPassword(String password, TextView hintView) {
		// Length is checked on top of the character pattern: "abc12" (5) fails, "abc123" passes,
		// and any non-ASCII letter fails.
		return hint(hintView, TextUtils.isEmpty(password) ? "请输入密码"
				: AccountValidator.isLettersOrDigits(password) && password.length() >= 6 && password.length() <= 16
						? null : "请输入6-16位字母或数字");
	}

	public static boolean checkMobile(String mobile, TextView hintView) {
		return hint(hintView, TextUtils.isEmpty(mobile) ? "请输入手机号码"
				: AccountValidator.isMobileNumber(mobile) ? null : "手机号码格式错误，请重新输入");
	}

	/** 4 to 6 digits */
	public static boolean checkVerifyCode(String code, TextView hintView) {
		// Exactly 4 to 6 digits: "12345" passes, while "123" and "12a4" fail.
		return hint(hintView, TextUtils.isEmpty(code) ? "请输入验证码"
				: code.matches("\\d{4,6}") ? null : "验证码格式错误，请重新输入");
	}
}
