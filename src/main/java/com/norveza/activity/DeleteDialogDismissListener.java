/*
 * Runs whenever the delete dialog is dismissed, whatever closed it; the shelf returns to title
 * mode and then its selection is cleared.
 */
package com.norveza.activity;

import android.content.DialogInterface;

/** 删除对话框关闭后回到标题模式并清除选择 */
class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
	final BookShelfActivity activity;

	DeleteDialogDismissListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.switchTitleMode(true);
		activity.clearSelection();
	}
}
