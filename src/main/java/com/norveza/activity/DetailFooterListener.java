/*
 * Connects the load-more footer to the rank details screen; each load-more call makes the activity
 * request its next page.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 排行详情加载下一页
 */
class DetailFooterListener implements LoadMoreFooter.onLoadMoreListener {
	private final RankListDetailsActivity activity;

	DetailFooterListener(RankListDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.requestPage();
	}
}
