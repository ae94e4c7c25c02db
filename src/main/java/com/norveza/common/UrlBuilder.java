/*
 * Builds absolute http URLs for external-source reader pages and for server-relative paths.
 */
package com.norveza.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.controller.ActivityController;
import com.norveza.model.manager.UserSessionHolder;

/**
 * 拼接书籍来源页等地址
 */
public class UrlBuilder {

	/** 外部来源书籍的阅读页地址(服务器配置的第4项，没有时用默认地址) */
	public static String buildSourceUrl(String bookId, String sourceId, Context context) {
		String host = UserSessionHolder.getServerUrl(context, 4);
		if (TextUtils.isEmpty(host)) {
			host = "reader.example/i.php?ct=book&ac=in";
		}
		return "http://" + host + "&bid=" + bookId + "&sourceid=" + (sourceId == null ? "" : Uri.encode(sourceId)) + "&type=1";
	}

	/** 服务器给出的相对地址(如 /files/...)补全为完整地址，完整地址原样返回 */
	public static String toServerUrl(Context context, String url) {
		if (url == null || url.startsWith("http")) {
			return url;
		}
		return "http://" + ActivityController.host(context) + (url.startsWith("/") ? "" : "/") + url;
	}
}
