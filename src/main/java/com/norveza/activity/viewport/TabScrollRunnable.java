/*
 * A Runnable that calls BookSearchTabSlidingView.moveIndicator for one stored position, so the
 * move can be posted.
 */
package com.norveza.activity.viewport;

/**
 * 把指示条移到给定位置
 */
class TabScrollRunnable implements Runnable {
	private final BookSearchTabSlidingView view;
	private final int position;

	TabScrollRunnable(BookSearchTabSlidingView view, int position) {
		this.view = view;
		this.position = position;
	}

	@Override
	public void run() {
		view.moveIndicator(position);
	}
}
