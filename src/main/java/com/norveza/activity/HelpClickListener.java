/*
 * Passes a tap on the help image to BookContentActivity.hideHelp and ignores the tapped view
 * itself.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 点击帮助图片后隐藏
 */
class HelpClickListener implements View.OnClickListener {

	private final BookContentActivity activity;

	HelpClickListener(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideHelp();
	}
}
