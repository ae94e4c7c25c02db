/*
 * Null-safe text checks: isNotEmpty ignores surrounding whitespace, and isNumeric needs every
 * character of the string to be a digit.
 */
package com.norveza.common.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** not null and not only blanks */
	public static boolean isNotEmpty(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** one or more digits 0-9 */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}
}
