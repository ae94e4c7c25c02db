/*
 * Checks a per-user flag in PresetBookImporter's private preferences, keyed by the current user
 * id. A missing flag means the preset books still need importing.
 */
package com.norveza.common.utils;

import android.content.Context;

import com.norveza.common.PresetBookImporter;
import com.norveza.model.manager.UserManager;

/**
 * 当前用户是否还没导入过预置书
 */
public class PresetBookChecker {

	public static boolean needImport(Context context) {
		return !context.getSharedPreferences(PresetBookImporter.PREFS, 0)
				.getBoolean(UserManager.getUserInfo(context).getUserId(), false);
	}
}
