/*
 * Animates BookContentView.lastX by dx using a Scroller. start begins the scroll from the current
 * lastX. Each frame, run writes the scroller's x back, redraws and posts itself again until the
 * scroll ends.
 */
package com.norveza.activity.viewport;

import android.widget.Scroller;

/**
 * 翻页动画：把 BookContentView.lastX 平滑移动 dx 像素
 */
class PageAnimator implements Runnable {

	private final BookContentView view;
	private final Scroller scroller;

	PageAnimator(BookContentView view) {
		this.view = view;
		scroller = new Scroller(view.getContext());
	}

	/** 拖拽松手后的动画 */
	void startScroll(int dx) {
		start(dx, 300);
	}

	/** 点击翻页的动画 */
	void startClickScroll(int dx) {
		start(dx, 450);
	}

	private void start(int dx, int duration) {
		// Starting from the current lastX keeps the motion continuous from where the finger was
		// released.
		scroller.startScroll((int) view.lastX, 0, dx, 0, duration);
		view.postOnAnimation(this);
	}

	boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public void run() {
		// Returns false once the scroll is done, which ends the chain of reposts.
		if (scroller.computeScrollOffset()) {
			view.lastX = scroller.getCurrX();
			view.invalidate();
			view.postOnAnimation(this);
		}
	}
}
