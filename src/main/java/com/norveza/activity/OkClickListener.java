/*
 * Confirms the source jump: it closes jumpDialog first, then calls openWebPage on
 * BookContentActivity.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 来源跳转对话框：确定，打开来源网页
 */
class OkClickListener implements View.OnClickListener {

	private final BookContentActivity activity;

	OkClickListener(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.jumpDialog.dismiss();
		activity.openWebPage();
	}
}
