/*
 * Closes the security tip dialog and opens the bind page through the cover's parent activity
 * rather than the cover itself.
 */
package com.norveza.activity;

import android.view.View;

/** 账户安全提示中的"绑定账户"：关闭提示并打开账户绑定页 */
class BindAccountClickListener implements View.OnClickListener {
	final BookCoverActivity activity;

	BindAccountClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.accountTipsDialog.dismiss();
		AccountBindActivity.openBindPage(activity.getParent());
	}
}
