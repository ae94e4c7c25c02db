/*
 * Null-safe format checks for account fields. Each one matches the whole string against a pattern
 * compiled once, and null always gives false.
 */
package com.norveza.common.utils;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class AccountValidator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern LETTERS_OR_DIGITS = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/** 11 digits starting with 1 */
	public static boolean isMobileNumber(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	public static boolean isLettersOrDigits(String text) {
		return text != null && LETTERS_OR_DIGITS.matcher(text).matches();
	}
}
