/*
 * Builds and shows a two-button AlertDialog in one call. The returned dialog is already showing,
 * so the caller can keep it to dismiss later. Both buttons close the dialog after calling their
 * listener.
 */
package com.norveza.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;

/**
 * 对话框工具
 */
public class DialogUtils {

	/** shows a confirm dialog with an OK and a cancel button and returns it */
	public static Dialog showConfirmDialog(Activity activity, String title, String msg, String okText,
			String cancelText, OnClickListener ok, OnClickListener cancel) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel).show();
	}
}
