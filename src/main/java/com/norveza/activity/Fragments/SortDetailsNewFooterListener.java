/*
 * Connects the load-more footer to SortDetailsNewFragment.loadNextPage; the fragment keeps the
 * page count and the request logic.
 */
package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 分类书籍加载下一页
 */
class SortDetailsNewFooterListener implements LoadMoreFooter.onLoadMoreListener {
	private final SortDetailsNewFragment fragment;

	SortDetailsNewFooterListener(SortDetailsNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadNextPage();
	}
}
