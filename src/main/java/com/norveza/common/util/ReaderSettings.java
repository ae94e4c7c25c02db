/*
 * Static accessors for reader preferences in the private "reader_setting" file, each getter
 * returning a fixed default until its setter runs. Setters go through one put helper that writes
 * synchronously. Most calls use the application context, while the chapter-split flags take the
 * caller's context but reach the same file.
 */
package com.norveza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.application.NorvezaApplication;

/**
 * 阅读设置（保存在 SharedPreferences 中）
 */
public class ReaderSettings {

	private static final String PREFS = "reader_setting";
	/**
	 * The instance holds no state, since every method is static.
	 */
	private static final ReaderSettings instance = new ReaderSettings();

	public static ReaderSettings getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(NorvezaApplication.getInstance());
	}

	/**
	 * Callers must pass a Boolean, Float or Integer: Boolean and Float are stored as such, and
	 * anything else goes through an Integer cast that fails for other types.
	 */
	private static void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putInt(key, (Integer) value);
		}
		// commit writes to disk before returning.
		editor.commit();
	}

	public static boolean isVolumeKeyPageTurn() {
		return prefs().getBoolean("volume_turn_page", false);
	}

	public static void setVolumeTurnPage(boolean on) {
		put("volume_turn_page", on);
	}

	public static boolean isAutoBrightness() {
		return prefs().getBoolean("auto_brightness", true);
	}

	public static void setAutoBrightness(boolean auto) {
		put("auto_brightness", auto);
	}

	/** 亮度 0..100 */
	public static int getBrightness() {
		return prefs().getInt("brightness", 50);
	}

	public static void setBrightness(int brightness) {
		put("brightness", brightness);
	}

	public static boolean isHelpShown() {
		return prefs().getBoolean("help_shown", false);
	}

	public static void setHelpShown() {
		put("help_shown", true);
	}

	public static int getReadMode() {
		return prefs().getInt("read_mode", 0);
	}

	public static boolean isClickSideTurnPage() {
		return prefs().getBoolean("click_side_turn_page", false);
	}

	public static void setClickSideTurnPage(boolean on) {
		put("click_side_turn_page", on);
	}

	/** 息屏时间（毫秒），-2 表示沿用系统设置 */
	public static int getScreenTimeout() {
		// The default is 600000 ms, which is ten minutes.
		return prefs().getInt("screen_timeout", 10 * 60 * 1000);
	}

	public static void setScreenTimeout(int timeout) {
		put("screen_timeout", timeout);
	}

	/** 是否显示通告栏（系统状态栏） */
	public static boolean isNoticeBarOn() {
		return prefs().getBoolean("notice_bar", false);
	}

	public static void setNoticeBarOn(boolean on) {
		put("notice_bar", on);
	}

	public static float getLineSpace() {
		return prefs().getFloat("line_space", 10f);
	}

	public static void setLineSpace(float lineSpace) {
		put("line_space", lineSpace);
	}

	/** 通告栏关闭即全屏阅读 */
	public static boolean isFullScreen() {
		// Full screen is derived, not stored. It follows the notice bar, which defaults to off, so
		// a new install reads as full screen.
		return !isNoticeBarOn();
	}

	public static boolean isNightBrightnessSet() {
		return prefs().getBoolean("night_brightness_set", false);
	}

	public static void setNightBrightnessSet() {
		put("night_brightness_set", true);
	}

	public static int getTheme() {
		// The default theme is 0, and ThemeUtils uses this value only while night mode is off.
		return prefs().getInt("theme", 0);
	}

	public static void saveTheme(int theme) {
		put("theme", theme);
	}

	public static boolean isNightMode() {
		// Night mode is a separate flag from the theme, so turning it off brings back the saved
		// day theme.
		return prefs().getBoolean("night_mode", false);
	}

	public static void setNightMode(boolean night) {
		put("night_mode", night);
	}

	/**
	 * The caller supplies the default, so a first read returns the caller's own standard size.
	 */
	public static int getTextSize(int defaultSize) {
		return prefs().getInt("text_size", defaultSize);
	}

	public static void setTextSize(int size) {
		put("text_size", size);
	}

	/** 购买章节时是否自动购买后续章节 */
	public static boolean isAutoBuy() {
		return prefs().getBoolean("auto_buy", false);
	}

	public static void setAutoBuy(boolean autoBuy) {
		put("auto_buy", autoBuy);
	}

	/** 本地书断章是否已完成 */
	public static boolean isChapterSplitDone(Context context, String bookKey) {
		// Keys are built per book, so book key "abc" uses "split_abc"; nothing here resets a flag
		// to false.
		return prefs(context).getBoolean("split_" + bookKey, false);
	}

	public static void setChapterSplitDone(Context context, String bookKey) {
		prefs(context).edit().putBoolean("split_" + bookKey, true).commit();
	}

	/** 断章结果已存入章节表，目录可直接读取 */
	public static boolean isCatalogCached(Context context, String bookKey) {
		// Shares the split flag, so a catalog counts as cached exactly when splitting was recorded
		// as done.
		return isChapterSplitDone(context, bookKey);
	}
}
