/*
 * Stores the chosen reader font id in its own preferences file; the preferences are fetched on
 * each call rather than kept, and commit writes before setFontName returns.
 */
package com.zalratec.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.application.NorvezaApplication;

/** The reading settings of this version, kept in the preferences "read_setting": the reader font. */
public class ReadSetting {

	private static final ReadSetting instance = new ReadSetting();

	public static ReadSetting getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return NorvezaApplication.getInstance().getSharedPreferences("read_setting", Context.MODE_PRIVATE);
	}

	/** The font id in use; "default" is the built-in font. */
	public String getFontName() {
		// A fresh install reads "default", the built-in font.
		return prefs().getString("font_name", "default");
	}

	public void setFontName(String fontId) {
		prefs().edit().putString("font_name", fontId).commit();
	}
}
