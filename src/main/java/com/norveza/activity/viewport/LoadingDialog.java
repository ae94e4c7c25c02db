/*
 * Wraps a Dialog styled net_dialog that holds a spinner beside a message. show and showResult both
 * go through showState, which toggles the spinner, sets or clears the left icon and shows the
 * dialog. The same open dialog can therefore move from a progress message to a result without
 * being dismissed in between. Whether it can be dismissed, and the cancel listener, are passed
 * straight to the Dialog.
 */
package com.norveza.activity.viewport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveza.cont2.R;

/**
 * 加载中对话框: a spinner with a message, or the result of the operation in its place.
 */
public class LoadingDialog {

	private final Dialog dialog;
	private final ProgressBar progressBar;
	private final TextView messageText;

	public LoadingDialog(Context context) {
		dialog = new Dialog(context, R.style.net_dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16dp in pixels, used both for the layout padding and for the gap before the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context);
		messageText = new TextView(context);
		messageText.setPadding(padding, 0, 0, 0);
		layout.addView(progressBar);
		layout.addView(messageText);
		dialog.setContentView(layout);
	}

	public void show(String msg) {
		showState(true, 0, msg);
	}

	/** 显示操作结果: the spinner gives way to a success icon or to the bare message */
	public void showResult(boolean ok, String msg) {
		// On failure the icon is 0, so only the message is shown.
		showState(false, ok ? R.drawable.common_icon_success : 0, msg);
	}

	private void showState(boolean loading, int icon, String msg) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		// Icon 0 removes any icon left over from an earlier showResult call.
		messageText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		messageText.setText(msg);
		// Shown on every state change, so a call while the dialog is already up just refreshes its
		// content.
		dialog.show();
	}

	/** whether BACK and a touch outside close the dialog */
	public void setDismissible(boolean dismissible) {
		dialog.setCancelable(dismissible);
		dialog.setCanceledOnTouchOutside(dismissible);
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void dismiss() {
		// Checked first, so calling dismiss on a hidden dialog is a no-op.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
