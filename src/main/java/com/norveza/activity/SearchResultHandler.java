/*
 * Routes search result messages to the main thread: 0 sets up the views and 1 shows the results;
 * other codes are ignored.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 搜索结果页Handler：0 初始化视图，1 显示联想词
 */
class SearchResultHandler extends Handler {
	private final BookSearchResultActivity activity;

	SearchResultHandler(BookSearchResultActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.initViews();
		} else if (msg.what == 1) {
			activity.showResults();
		}
	}
}
