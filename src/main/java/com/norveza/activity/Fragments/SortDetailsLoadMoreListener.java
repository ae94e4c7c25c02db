/*
 * Connects the load-more footer to SortDetailsEndFragment.loadNextPage; the fragment keeps the
 * page count and the request logic.
 */
package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 分类书籍加载下一页
 */
class SortDetailsLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {
	private final SortDetailsEndFragment fragment;

	SortDetailsLoadMoreListener(SortDetailsEndFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadMore() {
		fragment.loadNextPage();
	}
}
