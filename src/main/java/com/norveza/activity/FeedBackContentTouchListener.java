/*
 * Lets the feedback text box scroll inside an outer scroll area by asking the parent not to
 * intercept touches while a gesture is in progress.
 */
package com.norveza.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 反馈内容框在外层滚动区中自行滚动：触摸期间不让外层拦截
 */
class FeedBackContentTouchListener implements View.OnTouchListener {
	private final FeedBackActivity activity;

	FeedBackContentTouchListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The flag is true for down and move events and false on up or cancel, so the parent can
		// intercept again once the gesture ends.
		activity.contentEdit.getParent().requestDisallowInterceptTouchEvent(
				event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL);
		// Returning false leaves the event to the text box itself, so typing and its own scrolling
		// still work.
		return false;
	}
}
