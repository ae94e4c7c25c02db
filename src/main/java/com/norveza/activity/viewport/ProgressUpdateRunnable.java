/*
 * A Runnable that sets the day-mode jump seek bar to a stored fraction of its max, so the update
 * can be posted.
 */
package com.norveza.activity.viewport;

/**
 * 刷新白天模式的跳转进度条
 */
class ProgressUpdateRunnable implements Runnable {

	private final BookContentMenuView view;
	private final float progress;

	ProgressUpdateRunnable(BookContentMenuView view, float progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public void run() {
		view.jumpSeekBar.setPercent(progress);
	}
}
