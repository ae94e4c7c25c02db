package com.norveza.activity.viewport;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * 定时消息到达时，自动滚动打开则焦点图前进一张
 */
class RecommendGalleryHandler extends Handler {
	private final RecommendGallery gallery;

	RecommendGalleryHandler(RecommendGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(Message msg) {
		if (gallery.autoScroll) {
			gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
}
