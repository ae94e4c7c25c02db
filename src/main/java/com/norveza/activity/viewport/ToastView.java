/*
 * A Toast whose view is built in code. make returns a short toast with white text on a translucent
 * black background, an icon on the left and 12dp padding around the text and before it. Callers
 * show the toast themselves.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.common.utils.CommonUtils;

/**
 * 带图标的提示
 */
public class ToastView extends Toast {

	public ToastView(Context context) {
		super(context);
	}

	public static ToastView make(Context context, String text, int iconRes) {
		ToastView toast = new ToastView(context);
		TextView view = new TextView(context);
		int padding = CommonUtils.dip2px(context, 12.0f);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablePadding(padding);
		// An iconRes of 0 gives a text-only toast.
		view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		// Alpha 0xcc is about 80% opaque black.
		view.setBackgroundColor(0xcc000000);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
