/*
 * Closes the activity's buyDialog when the back key is released; both the down and up events of
 * the back key are consumed by returning true, while every other key returns false and keeps its
 * default handling.
 */
package com.norveza.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 购买对话框：返回键关闭对话框
 */
class BuyDialogKeyListener implements DialogInterface.OnKeyListener {

	private final BookContentActivity activity;

	BuyDialogKeyListener(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.buyDialog.dismiss();
		}
		return true;
	}
}
