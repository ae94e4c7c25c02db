/*
 * Connects the load-more footer to the purchased-chapter history; each load-more request calls the
 * activity's loadPage, which holds the paging state.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 已购章节加载下一页
 */
class ChapterLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {
	private final PayChapterHistoryActivity activity;

	ChapterLoadMoreListener(PayChapterHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadPage();
	}
}
