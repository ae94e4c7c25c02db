/*
 * An AlertDialog whose title and message are set at construction. The two button labels are only
 * stored until setButtonListener adds both buttons, so it must be called before show, or the
 * dialog has no buttons.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 新版本提示对话框：标题、更新说明、取消与确认两个按钮
 */
public class UpdateTipsDialog extends AlertDialog {
	private final String cancelText;
	private final String okText;

	public UpdateTipsDialog(Activity activity, String title, String message, String cancelText, String okText) {
		super(activity);
		setTitle(title);
		setMessage(message);
		this.cancelText = cancelText;
		this.okText = okText;
	}

	/** 两个按钮共用一个监听，用 which 区分(BUTTON_POSITIVE 为确认) */
	public void setButtonListener(DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, cancelText, listener);
		setButton(BUTTON_POSITIVE, okText, listener);
	}
}
