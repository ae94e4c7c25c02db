/*
 * Boolean switches and hint flags in the shared "config" preferences, read with per-key defaults
 * and written through one helper. Flags that default to true, such as the notice bar, the offline
 * red dot and the book bag entry, stay on until something writes false.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.application.NorvezaApplication;

/**
 * 功能开关和提示标志, kept in prefs "config". offerWallEnabled and myBookBag are fed by the
 * start-up answer; the others are set by the screens.
 */
public class FeatureUtils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("config", 0);
	}

	private static void put(Context context, String key, boolean value) {
		// commit writes synchronously, so the value is on disk when a setter returns, and a caller
		// on the main thread waits for the write.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 积分墙入口是否开启 */
	public static boolean isOfferWallEnabled(Context context) {
		// No setter in this class writes this key, so it reads false until another writer stores
		// it.
		return prefs(context).getBoolean("offerWallEnabled", false);
	}

	/** 积分墙是否有更新(小红点) */
	public static boolean hasOfferWallUpdate(Context context) {
		return prefs(context).getBoolean("offerWallUpdate", false);
	}

	public static void setOfferWallUpdate(Context context, boolean update) {
		put(context, "offerWallUpdate", update);
	}

	/** 通知栏更新提醒(书签更新检查) */
	public static boolean isNoticeBarEnabled(Context context) {
		// Defaults to true, so reminders are on for a new install until disableNoticeBar runs.
		return prefs(context).getBoolean("noticeBar", true);
	}

	public static void enableNoticeBar(Context context) {
		put(context, "noticeBar", true);
	}

	public static void disableNoticeBar(Context context) {
		put(context, "noticeBar", false);
	}

	/** 下载按钮上的提示气泡 */
	public static boolean hasDownloadHint(Context context) {
		return prefs(context).getBoolean("downloadHint", false);
	}

	public static void setDownloadHint(Context context, boolean show) {
		put(context, "downloadHint", show);
	}

	/** 离线管理的小红点, shown until the entry is opened */
	public static boolean isOfflineRedDotShown(Context context) {
		return prefs(context).getBoolean("offlineRedDot", true);
	}

	public static void setOfflineRedDotShown(Context context, boolean shown) {
		put(context, "offlineRedDot", shown);
	}

	/** 我的书包入口是否开启 */
	public static boolean isMyBookBagEnabled() {
		// Takes no context and reads through the application instance, so it can be called from
		// code without an activity.
		return prefs(NorvezaApplication.getInstance()).getBoolean("myBookBag", true);
	}
}
