/*
 * Toggles the cover page's intro between COLLAPSED_LINES and unlimited lines and rotates the arrow
 * to match. It relies on IntroPreDrawListener to hide the arrow when the intro is short.
 */
package com.norveza.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** 点击简介：展开或收起（简介不足4行、展开按钮已隐藏时不处理） */
class IntroClickListener implements View.OnClickListener {
	final BookCoverActivity activity;
	private final TextView textView;
	private final ImageView moreView;

	IntroClickListener(BookCoverActivity activity, TextView textView, ImageView moreView) {
		this.activity = activity;
		this.textView = textView;
		this.moreView = moreView;
	}

	@Override
	public void onClick(View v) {
		if (moreView.getVisibility() == View.VISIBLE) {
			// Expands only when the max is exactly COLLAPSED_LINES; any other max, including
			// unlimited, collapses back to it.
			boolean expand = textView.getMaxLines() == IntroPreDrawListener.COLLAPSED_LINES;
			textView.setMaxLines(expand ? Integer.MAX_VALUE : IntroPreDrawListener.COLLAPSED_LINES);
			moreView.setRotation(expand ? 180f : 0f);
		}
	}
}
