/*
 * Shows a one-time full-screen help popup, using RedDotManager flags to decide whether a key's
 * guide is still due. The first showGuide call for a key clears its flag and inflates the layout
 * into a focusable popup over the root view. It also remembers the popup and key so that isShowing
 * can answer later.
 */
package com.norveza.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norveza.database.dao.impl.ConfigKey;

/**
 * 帮助引导: a help layout laid over the screen the first time for its key; a tap closes it.
 */
public class HelpGuideManager {

	private static final HelpGuideManager instance = new HelpGuideManager();
	private PopupWindow popup;
	private ConfigKey popupKey;

	public static HelpGuideManager getInstance() {
		return instance;
	}

	/** null when the guide of this key was already shown */
	public PopupWindow showGuide(Activity activity, ConfigKey key, GuideType type, View root, int layoutRes) {
		RedDotManager flags = RedDotManager.getInstance();
		if (!flags.isRedDotShown(key)) {
			return null;
		}
		// The flag is cleared before the popup is built, so any later call for the same key
		// returns null, even if this popup is dismissed at once.
		flags.clearRedDot(key);
		View view = View.inflate(activity, layoutRes, null);
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.showAtLocation(root, Gravity.CENTER, 0, 0);
		popup = window;
		popupKey = key;
		return window;
	}

	/** whether the guide of this key is on screen now */
	public boolean isShowing(ConfigKey key) {
		// Only the most recently shown popup is tracked, so an earlier guide still on screen
		// reports false.
		return popup != null && popup.isShowing() && popupKey == key;
	}
}
