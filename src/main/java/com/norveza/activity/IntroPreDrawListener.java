/*
 * Checks the intro's line count once, before its first draw. Long text is collapsed to
 * COLLAPSED_LINES; text that already fits gets its expand arrow hidden.
 */
package com.norveza.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.norveza.cont2.R;

/** 简介首次绘制前：超过4行时收起为4行，否则隐藏展开按钮 */
class IntroPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	static final int COLLAPSED_LINES = 4;
	final BookCoverActivity activity;
	private final TextView textView;

	IntroPreDrawListener(BookCoverActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public boolean onPreDraw() {
		// Removed first so the check runs only on the first pre-draw pass.
		textView.getViewTreeObserver().removeOnPreDrawListener(this);
		if (textView.getLineCount() > COLLAPSED_LINES) {
			textView.setMaxLines(COLLAPSED_LINES);
			// Returning false cancels this draw, so the next frame uses the collapsed height; for
			// example, 6 laid-out lines become 4.
			return false;
		}
		activity.findViewById(R.id.bookcover_tv_des_more).setVisibility(View.GONE);
		return true;
	}
}
