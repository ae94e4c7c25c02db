package com.norveza.common;

import android.content.Context;

import com.norveza.cont2.R;

/**
 * 搜索结果页地址：http://服务器/web/search?keyword=已编码的关键字
 */
public class SearchUrlBuilder {
	private final Context context;

	public SearchUrlBuilder(Context context) {
		this.context = context;
	}

	public String build(StringBuilder encodedKeyword) {
		return encodedKeyword.insert(0, "http://" + context.getString(R.string.server_address) + "/web/search?keyword=")
				.toString();
	}
}
