/*
 * Sets a text view to the label of the orientation that is not currently active, read from
 * ReadSetting, and gives it a LabelToggleClickListener each time the label is refreshed.
 */
package com.zalratec.activity.readview;

import android.view.View;
import android.widget.TextView;

import com.zalratec.setting.ReadSetting;
import com.norveza.cont2.R;

public class ReadViewLabelToggle {
	BaseReadViewActivity activity;
	TextView toggleView;

	String verticalLabel;
	String horizontalLabel;

	private void refreshLabel() {
		if (this.toggleView != null) {
			// In vertical mode the horizontal label is shown, and the vertical label otherwise.
			if (ReadSetting.getInstance().isVerticalMode()) {
				this.toggleView.setText(this.horizontalLabel);
			} else {
				this.toggleView.setText(this.verticalLabel);
			}
			toggleView.setOnClickListener(new LabelToggleClickListener(this));
		}
	}

	/**
	 * actionView must be a TextView, because it is cast here without a check.
	 */
	public void bind(View actionView, BaseReadViewActivity activity) {
		this.toggleView = (TextView) actionView;
		this.activity = activity;
		this.verticalLabel = activity.getResources().getString(
				R.string.more_setting_rotaion_vertical);
		this.horizontalLabel = activity.getResources().getString(
				R.string.more_setting_rotaion_horizontal);

		refreshLabel();
	}
}
