/*
 * Lets the purchase history footer call PurchaseHistoryActivity.loadPage, which keeps the paging
 * state and handles the request.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 购买历史加载下一页
 */
class LoadMoreClickListener implements LoadMoreFooter.onLoadMoreListener {
	private final PurchaseHistoryActivity activity;

	LoadMoreClickListener(PurchaseHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadPage();
	}
}
