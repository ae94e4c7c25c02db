/*
 * Calls user/init once at start-up. Only when the answer's code is "200" and it carries a data
 * object does it store that data in UserSessionHolder, save the returned user, and write the offer
 * wall switch and splash image file name into the "config" preferences. saveSplash downloads the
 * splash image by URL into AppConstants.imageDir. A missing or failed answer leaves all local data
 * as it was.
 */
package com.norveza.logic.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cc.cache.utils.FileUtils;
import com.norveza.common.AppConstants;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.controller.ActivityController;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.manager.UserSessionHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 启动时向服务器报到(user/init)，保存应答：当前用户、会话数据(新版本、各服务地址)、积分墙开关和启动图
 */
public class AccountService {

	private static final String TAG = "AccountService";
	private static final AccountService instance = new AccountService();

	public static AccountService getInstance() {
		return instance;
	}

	/** 阻塞调用(在工作线程)；没有应答时沿用本地数据 */
	public void init(Context context) {
		JSONObject answer = ActivityController.callApi(context, true, "user/init", null);
		JSONObject data = answer != null && "200".equals(answer.optString("code")) ? answer.optJSONObject("data") : null;
		if (data == null) {
			Logger.e(TAG, "启动请求失败");
			return;
		}
		UserSessionHolder.setSessionData(data);
		UserInfo user = ActivityController.toBean(data.optJSONObject("user"), UserInfo.class);
		if (user != null) {
			UserInfo local = UserManager.getUserInfo(context);
			// For the same account, the locally stored login time is kept. A different account is
			// saved with whatever login time came in the answer.
			if (user.getUserId().equals(local.getUserId())) {
				user.setLoginTime(local.getLoginTime());
			}
			UserManager.saveUserInfo(context, user);
		}
		SharedPreferences.Editor config = context.getSharedPreferences("config", 0).edit();
		// optBoolean gives false when the key is absent, so a missing switch turns the offer wall
		// off.
		config.putBoolean("offerWallEnabled", data.optBoolean("offerWallEnabled"));
		String splash = saveSplash(data.optString("splashUrl"));
		// A skipped or failed splash download keeps the previous loadingPic value.
		if (splash != null) {
			config.putString("loadingPic", splash);
		}
		config.commit();
	}

	/** 启动图存到 AppConstants.imageDir，返回文件名；已存过的不再下载，失败时为 null */
	private String saveSplash(String url) {
		if (TextUtils.isEmpty(url) || !CommonUtils.isSdCardAvailable()) {
			return null;
		}
		// The file name is the text after the last slash; a URL path ending in /img/a.png gives
		// "a.png". Two URLs that end the same way share one file.
		String name = url.substring(url.lastIndexOf('/') + 1);
		File file = new File(AppConstants.imageDir, name);
		if (file.exists()) {
			return name;
		}
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			FileUtils.copyStream(in, out);
			in.close();
			out.close();
			return name;
		} catch (IOException e) {
			// Removes a partly written file so that a later run does not find it and take it as
			// complete.
			file.delete();
			Logger.e(TAG, "启动图下载失败 " + e);
			return null;
		}
	}
}
