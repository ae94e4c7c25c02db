/*
 * Shows the next page once scrolling stops with the last row visible and loadedBooks is still
 * shorter than bookList.
 */
package com.norveza.activity.Fragments;

import android.widget.AbsListView;

/**
 * 滚动停在列表末尾且还有未显示的书籍时，显示下一页
 */
class RankScrollListener implements AbsListView.OnScrollListener {
	private final BookSearchRankFragment fragment;

	RankScrollListener(BookSearchRankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 of 45 books loaded and the last row on screen at rest, pageIndex goes
		// from 0 to 1 and loadPage(1) runs. At 45 of 45 nothing happens.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
				&& fragment.loadedBooks.size() < fragment.bookList.size()) {
			fragment.pageIndex++;
			fragment.loadPage(fragment.pageIndex);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
