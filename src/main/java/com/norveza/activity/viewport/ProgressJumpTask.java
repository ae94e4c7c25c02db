/*
 * A Runnable holding a 0..1 progress that asks the activity's readerController to jump there. The
 * view's context must be a BookContentActivity, or the cast fails.
 */
package com.norveza.activity.viewport;

import com.norveza.activity.BookContentActivity;

/**
 * 在工作线程中跳转到指定阅读进度（0..1）
 */
class ProgressJumpTask implements Runnable {

	private final BookContentMenuView view;
	private final float progress;

	ProgressJumpTask(BookContentMenuView view, float progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public void run() {
		((BookContentActivity) view.getContext()).readerController.jumpTo(progress);
	}
}
