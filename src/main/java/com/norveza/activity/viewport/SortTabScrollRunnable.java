/*
 * A Runnable that calls SortSlidingView.moveIndicator for one stored position, so the move can be
 * posted.
 */
package com.norveza.activity.viewport;

/**
 * 把指示条移到给定位置
 */
class SortTabScrollRunnable implements Runnable {
	private final SortSlidingView view;
	private final int position;

	SortTabScrollRunnable(SortSlidingView view, int position) {
		this.view = view;
		this.position = position;
	}

	@Override
	public void run() {
		view.moveIndicator(position);
	}
}
