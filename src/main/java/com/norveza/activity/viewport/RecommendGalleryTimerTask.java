/*
 * A TimerTask that runs on the Timer's thread and only sends message 0 to the gallery's handler,
 * which does the UI work.
 */
package com.norveza.activity.viewport;

import java.util.TimerTask;

/**
 * 定时器任务：通知焦点图的Handler翻页
 */
class RecommendGalleryTimerTask extends TimerTask {
	private final RecommendGallery gallery;

	RecommendGalleryTimerTask(RecommendGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		gallery.handler.sendEmptyMessage(0);
	}
}
