/*
 * Wraps a custom confirm layout in a dialog. The title and message go into its text views, and
 * each button setter fills in the text, makes the button visible, and wires a click that first
 * dismisses the dialog and then reports the button to the listener.
 */
package com.zalratec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norveza.cont2.R;

/** A confirm dialog: title, message, an OK button and an optional cancel button; either closes it. */
public class ConfirmDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;

	public ConfirmDialog(Context context) {
		super(context, R.style.OperatorBookDialog);
		setContentView(R.layout.dialog_confirm);
		titleView = (TextView) findViewById(R.id.confirm_title);
		messageView = (TextView) findViewById(R.id.confirm_message);
	}

	@Override
	public void setTitle(int titleId) {
		// Overrides the dialog's own title so the text lands in the layout's title view.
		titleView.setText(titleId);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(R.id.confirm_ok, textId, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setButton(R.id.confirm_cancel, textId, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(int id, int textId, final DialogInterface.OnClickListener listener, final int which) {
		TextView button = (TextView) findViewById(id);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback lets the listener open another dialog or finish
				// the activity; a null listener just closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onClick(ConfirmDialog.this, which);
				}
			}
		});
	}
}
