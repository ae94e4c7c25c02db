/*
 * Pre-draw hook that refreshes the book page's size before each frame.
 */
package com.norveza.activity.viewport;

import android.view.ViewTreeObserver;

/**
 * 绘制前刷新书页尺寸
 */
class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final BookContentView view;

	ContentPreDrawListener(BookContentView view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		view.updateViewSize();
		// Returning true lets the current draw go ahead after the size update.
		return true;
	}
}
