/*
 * On the reading screen, closes the safety tip dialog first and then opens the account bind page
 * from the reader activity itself.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 账号安全提示：去绑定账号
 */
class BindingAccountListener implements View.OnClickListener {

	private final BookContentActivity activity;

	BindingAccountListener(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.safetyTipsDialog.dismiss();
		AccountBindActivity.openBindPage(activity);
	}
}
