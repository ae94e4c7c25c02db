/*
 * A Runnable that sets the night-mode jump seek bar to a stored fraction, so the update can be
 * posted to run later.
 */
package com.norveza.activity.viewport;

/**
 * 刷新夜间模式的跳转进度条
 */
class NightProgressUpdateRunnable implements Runnable {

	private final BookContentMenuView view;
	/**
	 * A fraction of the seek bar's max, as setPercent expects.
	 */
	private final float progress;

	NightProgressUpdateRunnable(BookContentMenuView view, float progress) {
		this.view = view;
		this.progress = progress;
	}

	@Override
	public void run() {
		view.jumpSeekBarNight.setPercent(progress);
	}
}
