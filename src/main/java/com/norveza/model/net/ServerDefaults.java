/*
 * Holds the built-in server tables and the test-server switch, which is read from the private
 * "config" preferences and defaults to false.
 */
package com.norveza.model.net;

import android.content.Context;

import java.util.Arrays;

/** 内置服务器线路. */
public class ServerDefaults {

	/** [线路][组][编号]; 空串表示本机服务地址(资源 server_address). */
	public static final String[][][] DEFAULT_SERVERS = new String[3][3][4];

	static {
		// Fills every one of the 3 x 3 x 4 entries with "" so no entry is null.
		for (String[][] line : DEFAULT_SERVERS) {
			for (String[] group : line) {
				Arrays.fill(group, "");
			}
		}
	}

	/** 设置 config:test_server 为 true 时使用测试服务器. */
	public static boolean isTestServer(Context ctx) {
		return ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("test_server", false);
	}
}
