/*
 * Handles the timer's messages: each message moves the gallery on by one item while its autoScroll
 * flag is on.
 */
package com.norveza.activity.viewport;

import android.os.Handler;
import android.os.Message;

/**
 * 定时消息到达时，自动滚动打开则焦点图前进一张. The next image is selected directly: as wide as the
 * gallery, it is not laid out beside the current one, so a key-press scroll would not reach it.
 */
class RecommendGalleryHandler extends Handler {
	private final RecommendGallery gallery;

	RecommendGalleryHandler(RecommendGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(Message msg) {
		// autoScroll is checked here, so the timer keeps firing while scrolling is switched off
		// and simply has no effect.
		if (gallery.autoScroll) {
			gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		}
	}
}
