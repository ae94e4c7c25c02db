/*
 * A Runnable that calls moveIndicator for one stored position, so the move can be posted to run
 * later.
 */
package com.norveza.activity.viewport;

/**
 * 把指示条移到给定位置
 */
class RecommendTabScrollRunnable implements Runnable {
	private final RecommendTabSlidingView view;
	private final int position;

	RecommendTabScrollRunnable(RecommendTabSlidingView view, int position) {
		this.view = view;
		this.position = position;
	}

	@Override
	public void run() {
		view.moveIndicator(position);
	}
}
