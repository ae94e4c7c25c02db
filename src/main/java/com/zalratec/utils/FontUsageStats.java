/*
 * Saves the font id as the current reader font through ReadSetting; nothing is counted or sent
 * anywhere else.
 */
package com.zalratec.utils;

import com.zalratec.setting.ReadSetting;

/** Records the reader font the user enables: it becomes the font of the reading settings. */
public class FontUsageStats {

	public static void recordFontUsed(String fontId) {
		ReadSetting.getInstance().setFontName(fontId);
	}
}
