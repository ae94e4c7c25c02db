/*
 * Receives the changes that ReaderEngine forwards; the engine checks for a null listener each
 * time, so these are called only after setSettingsListener.
 */
package com.norveza.reader;

/**
 * 阅读设置变化时 ReaderEngine 通知阅读页
 */
public interface SettingsListener {

	void setFontSize(float fontSize);

	float getFontSize();

	void changeTheme(int theme);

	/** 亮度 0..100 */
	void setScreenBrightness(int brightness);

	void toggleBrightnessMode();

	/** 阅读模式改变，重新排版 */
	void toggleLayout();

	void setAutoFlip(boolean autoFlip);
}
