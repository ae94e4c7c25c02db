/*
 * Routes category results to the main thread: 1 has the activity save the category data, 2 has it
 * update which views are visible; other codes are ignored.
 */
package com.norveza.activity;

import android.os.Message;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 分类页Handler：1 显示并缓存分类数据，2 加载失败时按缓存决定显示
 */
class SortMessageHandler extends UiHandler {
	private final SortActivity activity;

	SortMessageHandler(SortActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.saveSortData();
		} else if (msg.what == 2) {
			activity.updateVisibility();
		}
	}
}
