/*
 * Night mode overrides the saved theme: when it is on, the index is always 4; otherwise it is the
 * stored theme, 0 by default.
 */
package com.norveza.common;

import android.content.Context;

import com.norveza.common.util.ReaderSettings;

/**
 * 阅读主题
 */
public class ThemeUtils {

	/** 夜间模式的主题序号 */
	public static final int NIGHT = 4;

	/**
	 * 当前主题序号：0-3 为白天主题，4 为夜间
	 */
	public static int getThemeIndex(Context context) {
		return ReaderSettings.isNightMode() ? NIGHT : ReaderSettings.getTheme();
	}
}
