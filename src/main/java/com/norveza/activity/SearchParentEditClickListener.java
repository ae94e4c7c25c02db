/*
 * Tapping the search field dims the background and shows the history list under the search box.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 点击搜索框：背景变暗，列出搜索历史，按已输入的文字请求联想词
 */
class SearchParentEditClickListener implements View.OnClickListener {
	private final BookSearchParentActivity activity;

	SearchParentEditClickListener(BookSearchParentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setBackgroundVisible(true);
		// The trimmed text decides what happens: blank input only shows history, and any other
		// text also asks searchLoader with code 0 for suggestions.
		String key = activity.searchEdit.getText().toString().trim();
		// null is passed for results here; the handler passes the activity's loaded results later.
		activity.historyView.show(activity, key, activity.searchBox, null);
		if (key.length() > 0) {
			activity.searchLoader.request(0, key);
		}
	}
}
