/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the stored activity
 * reference is not read here.
 */
package com.norveza.activity;

import android.content.DialogInterface;

/** 收藏已满对话框的"取消" */
class CancelFavoriteDialogClickListener implements DialogInterface.OnClickListener {
	final BookCoverActivity activity;

	CancelFavoriteDialogClickListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
