/*
 * Connects the footer's load-more call to LimitFreeFragment.requestNextPage for this fragment; all
 * paging state stays in the fragment.
 */
package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 限免加载下一页
 */
class LimitFreeLoadMoreListener implements LoadMoreFooter.onLoadMoreListener {
	private final LimitFreeFragment fragment;

	LimitFreeLoadMoreListener(LimitFreeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadMore() {
		LimitFreeFragment.requestNextPage(fragment);
	}
}
