/*
 * URL-encodes a trimmed search keyword as UTF-8, and returns it unchanged only if that encoding is
 * unsupported.
 */
package com.norveza.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索关键字按UTF-8做URL编码
 */
public class KeywordEncoder {

	public static String encode(Context context, String keyword) {
		try {
			// Form encoding turns spaces into "+", so " a b " gives "a+b".
			return URLEncoder.encode(keyword.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return keyword;
		}
	}
}
