/*
 * Builds a vertical column of inflated rows, one per text resource, each with a tap handler that
 * dismisses the menu and reports its index to the listener. show rewrites every row's text from
 * the array, so a setItemText change lasts only until the next show, while marks set with
 * setIndicatorVisible stay.
 */
package com.zalratec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cont2.R;

/**
 * The home screen's more menu: one row per text of the given array, read again at each show; a
 * row may carry a mark. A tap closes the menu and tells the listener the row's index.
 */
public class MoreMenuDialog extends Dialog {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private final int[] itemTexts;
	private final LinearLayout rows;
	private OnItemClickListener listener;

	public MoreMenuDialog(Context context, int[] itemTexts) {
		super(context, R.style.OperatorBookDialog);
		this.itemTexts = itemTexts;
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < itemTexts.length; i++) {
			// Copying i into a final local gives each row's click handler its own index.
			final int index = i;
			View row = LayoutInflater.from(context).inflate(R.layout.item_more_menu, rows, false);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// With no listener set, a tap just closes the menu.
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			rows.addView(row);
		}
		setContentView(rows);
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setIndicatorVisible(int index, boolean visible) {
		// index must be a row position from 0 to length - 1; getChildAt returns null outside that
		// range.
		rows.getChildAt(index).findViewById(R.id.more_menu_indicator).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setItemText(int index, int textRes) {
		((TextView) rows.getChildAt(index).findViewById(R.id.more_menu_text)).setText(textRes);
	}

	@Override
	public void show() {
		for (int i = 0; i < itemTexts.length; i++) {
			((TextView) rows.getChildAt(i).findViewById(R.id.more_menu_text)).setText(itemTexts[i]);
		}
		super.show();
	}
}
