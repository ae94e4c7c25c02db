/*
 * Keeps data from one startup reply in static fields: a JSON object mapping slot numbers to server
 * addresses, and the parsed update info. setSessionData replaces both together; until it runs,
 * every slot lookup returns null and the update info is null.
 */
package com.norveza.model.manager;

import android.content.Context;

import com.norveza.controller.ActivityController;
import com.norveza.model.bean.UpdateInfo;

import org.json.JSONObject;

/** 启动应答(user/init)带来的会话数据: 各编号的服务地址与新版本信息. */
public class UserSessionHolder {

	private static final UserSessionHolder instance = new UserSessionHolder();
	private static JSONObject urls = new JSONObject();
	private static UpdateInfo updateInfo;

	public static UserSessionHolder getInstance() {
		return instance;
	}

	/** 保存 user/init 应答的 data: urls {"4": 阅读页, "10": 协议页, ...}, update {version, message, downloadUrl} */
	public static void setSessionData(JSONObject data) {
		JSONObject slots = data.optJSONObject("urls");
		// A reply without urls resets the map to empty rather than keeping older slots.
		urls = slots == null ? new JSONObject() : slots;
		updateInfo = ActivityController.toBean(data.optJSONObject("update"), UpdateInfo.class);
	}

	/** @return 编号 slot 的 host/path(不带 http://), 未知时为 null */
	public static String getServerUrl(Context ctx, int slot) {
		// Slots are keyed as decimal strings, e.g. slot 4 reads key "4"; the null fallback covers
		// unknown slots.
		return urls.optString(String.valueOf(slot), null);
	}

	public static UpdateInfo getUpdateInfo() {
		return updateInfo;
	}
}
