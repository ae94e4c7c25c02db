/*
 * Bottom-anchored dialog that spans the full width and shows a content view built by the caller.
 * Touching outside the dialog cancels it.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.cont2.R;

/**
 * 底部弹出的对话框; the caller builds its content view and wires the buttons.
 */
public class AccountTipsDialog extends Dialog {

	public AccountTipsDialog(Activity activity, View content) {
		super(activity, R.style.net_dialog);
		setContentView(content);
		setCanceledOnTouchOutside(true);
		// Gravity and size are applied to the window after setContentView, so the content fills
		// the full screen width at the bottom.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
