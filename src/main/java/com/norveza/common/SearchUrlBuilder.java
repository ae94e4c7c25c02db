/*
 * Prepends the search page prefix to an already encoded keyword.
 */
package com.norveza.common;

import android.content.Context;

import com.norveza.controller.ActivityController;

/**
 * 搜索结果页地址：http://服务器/web/search?keyword=已编码的关键字
 */
public class SearchUrlBuilder {
	private final Context context;

	public SearchUrlBuilder(Context context) {
		this.context = context;
	}

	public String build(StringBuilder encodedKeyword) {
		return encodedKeyword.insert(0, "http://" + ActivityController.host(context) + "/web/search?keyword=")
				.toString();
	}
}
