/*
 * Requests the next page of the author's books when the list footer asks for more.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 作者书籍加载下一页
 */
class AuthorListLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {
	private final AuthorListActivity activity;

	AuthorListLoadMoreListener(AuthorListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		// The keyword and page index are read at call time; this listener never changes pageIndex.
		activity.controller.request(0, activity.keywordId, Integer.valueOf(activity.pageIndex));
	}
}
