/*
 * Tapping the field dims the page, stores the trimmed text in currentKeyword and shows history
 * under the title bar.
 */
package com.norveza.activity;

import android.view.View;

/**
 * 点击搜索框：背景变暗，列出搜索历史，按已输入的文字请求联想词
 */
class SearchResultEditClickListener implements View.OnClickListener {
	private final BookSearchResultActivity activity;

	SearchResultEditClickListener(BookSearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setBackgroundVisible(true);
		// currentKeyword is shared with the text watcher; blank text only shows history, any other
		// text also asks controller with code 0.
		activity.currentKeyword = activity.searchEdit.getText().toString().trim();
		activity.historyView.show(activity, activity.currentKeyword, activity.titleLayout, null);
		if (activity.currentKeyword.length() > 0) {
			activity.controller.request(0, activity.currentKeyword);
		}
	}
}
