/*
 * Routes search home messages to the main thread: 0 sets up views, 1 redraws the suggestion popup
 * with the current text and loaded results, 2 checks the offer wall for updates.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 搜索首页Handler：0 初始化视图，1 显示联想词，2 检查积分墙更新
 */
class SearchParentHandler extends Handler {
	private final BookSearchParentActivity activity;

	SearchParentHandler(BookSearchParentActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			BookSearchParentActivity.initViews(activity);
			break;
		case 1:
			// The popup gets the text as typed, untrimmed, together with the activity's results
			// list.
			activity.historyView.show(activity, activity.searchEdit.getText().toString(), activity.searchBox,
					activity.results);
			break;
		case 2:
			BookSearchParentActivity.checkOfferWallUpdate(activity);
			break;
		}
	}
}
