/*
 * Click handler for the jump dialog's cancel button; it only dismisses the activity's jumpDialog
 * and changes no other state.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 来源跳转对话框：取消
 */
class CancelClickListener implements View.OnClickListener {

	private final BookContentActivity activity;

	CancelClickListener(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.jumpDialog.dismiss();
	}
}
