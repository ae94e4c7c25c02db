/*
 * Keeps the reader's display settings in one shared instance. Most values are read from and
 * written to ReaderSettings. Text color, mode color and the reading mode are held only in fields.
 * Setters that affect the page also call the registered SettingsListener; with no listener the
 * value is still stored, but nothing is told to redraw. setDisplayParam must run before
 * setTextSize so that the clamp uses the density-scaled bounds rather than the initial literals.
 */
package com.norveza.reader;

import android.content.Context;
import android.util.DisplayMetrics;

import com.norveza.common.ThemeUtils;
import com.norveza.common.util.ReaderSettings;

/**
 * 阅读设置：字号、主题、日夜模式、亮度、行距等，修改后通知 SettingsListener
 */
public class ReaderEngine {

	/** 字号范围（像素），由 setDisplayParam 按屏幕密度确定 */
	public static int minTextSize = 28;
	/**
	 * Both bounds are static, so one setDisplayParam call changes them for every caller. The
	 * literals 28 and 60 apply only until then.
	 */
	public static int maxTextSize = 60;

	private static ReaderEngine instance;

	private SettingsListener listener;
	private int textColor;
	private int modeColor;
	/**
	 * Read from ReaderSettings once, when the instance is created. setMode later updates only this
	 * field and never writes the setting back.
	 */
	private int mode = ReaderSettings.getReadMode();
	/**
	 * Fallback passed to ReaderSettings.getTextSize when no size is stored; setDisplayParam
	 * replaces it.
	 */
	private int defaultTextSize = 36;

	private ReaderEngine() {
	}

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot both create
	 * one.
	 */
	public static synchronized ReaderEngine getInstance(Context context) {
		if (instance == null) {
			instance = new ReaderEngine();
		}
		return instance;
	}

	/**
	 * After this, the next getInstance builds a new engine with no listener and reads the mode
	 * again.
	 */
	public static synchronized void destroy() {
		instance = null;
	}

	public final void setSettingsListener(SettingsListener listener) {
		this.listener = listener;
	}

	public final void setDisplayParam(DisplayMetrics metrics) {
		// With scaledDensity 2.0 this gives 28, 60 and 36, the same as the initial values; with
		// 3.0 it gives 42, 90 and 54.
		minTextSize = Math.round(14 * metrics.scaledDensity);
		maxTextSize = Math.round(30 * metrics.scaledDensity);
		defaultTextSize = Math.round(18 * metrics.scaledDensity);
	}

	public final int getTextColor() {
		return textColor;
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** 章节标题等辅助文字的颜色 */
	public final int getModeColor() {
		return modeColor;
	}

	public final void setModeColor(int modeColor) {
		this.modeColor = modeColor;
	}

	public final int getMode() {
		return mode;
	}

	/** 阅读模式改变时重新排版 */
	public final void setMode(int mode) {
		// Only a real change calls toggleLayout, so passing the current mode does not re-layout.
		if (this.mode != mode) {
			this.mode = mode;
			if (listener != null) {
				listener.toggleLayout();
			}
		}
	}

	public final int getTextSize() {
		return ReaderSettings.getTextSize(defaultTextSize);
	}

	/** 字号限制在 minTextSize..maxTextSize */
	public final void setTextSize(int size) {
		// With bounds 28..60, 70 becomes 60 and 10 becomes 28; the clamped value is the one both
		// saved and sent to the listener.
		size = Math.max(minTextSize, Math.min(maxTextSize, size));
		ReaderSettings.setTextSize(size);
		if (listener != null) {
			listener.setFontSize(size);
		}
	}

	public final int getLineSpace() {
		return Math.round(ReaderSettings.getLineSpace());
	}

	public final int getScreenOffTimeout() {
		return ReaderSettings.getScreenTimeout();
	}

	/** 购买章节时是否自动购买后续章节 */
	public final boolean getPayConfig() {
		return ReaderSettings.isAutoBuy();
	}

	public final boolean isNightMode() {
		return ReaderSettings.isNightMode();
	}

	/** 白天主题序号 0-3 */
	public final int getThemeIndex() {
		return ReaderSettings.getTheme();
	}

	public final void setTheme(int theme) {
		ReaderSettings.saveTheme(theme);
		if (listener != null) {
			listener.changeTheme(theme);
		}
	}

	/**
	 * 切换日夜模式：toDay 为 true 时切到白天，否则 toggle 为 true 时日夜互换
	 */
	public final void switchMode(boolean toggle, boolean toDay) {
		// When toDay is true, night is always false. Otherwise toggle true gives the opposite of
		// the current state and toggle false keeps it, so switchMode(false, false) changes
		// nothing.
		boolean night = !toDay && (toggle != isNightMode());
		// Saves and notifies only on a real change; leaving night mode passes the stored day theme
		// index to the listener.
		if (night != isNightMode()) {
			ReaderSettings.setNightMode(night);
			if (listener != null) {
				listener.changeTheme(night ? ThemeUtils.NIGHT : getThemeIndex());
			}
		}
	}

	/** 第一次进入夜间模式时把亮度调暗 */
	public final void applyNightBrightness() {
		// Records that night brightness was applied, then dims to 20 on the listener's 0..100
		// scale.
		ReaderSettings.setNightBrightnessSet();
		setBrightness(20);
	}

	public final void setBrightness(int brightness) {
		if (listener != null) {
			listener.setScreenBrightness(brightness);
		}
	}

	public final void toggleSystemBrightness() {
		if (listener != null) {
			listener.toggleBrightnessMode();
		}
	}
}
