/*
 * Extracts the bid query value from a stored page address with a regular expression.
 */
package com.norveza.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 书签中保存的网页地址
 */
public class PathUtils {

	/**
	 * The value stops at & or #, so "p?ac=in&bid=12#top" yields "12". Null input is matched as an
	 * empty string and yields null.
	 */
	private static final Pattern BOOK_ID = Pattern.compile("[?&]bid=([^&#]+)");

	/**
	 * The book id ("bid" parameter) of a stored reader page address, or null when it is not a
	 * reader page; a found id means the page is rebuilt from the bookmark's ids.
	 */
	public static String parse(String path) {
		Matcher matcher = BOOK_ID.matcher(path == null ? "" : path);
		return matcher.find() ? matcher.group(1) : null;
	}
}
