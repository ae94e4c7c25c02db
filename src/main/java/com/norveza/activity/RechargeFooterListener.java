/*
 * Loads the next page of recharge records when the list footer asks for more.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 充值记录加载下一页
 */
class RechargeFooterListener implements LoadMoreFooter.onLoadMoreListener {
	private final RechargesActivity activity;

	RechargeFooterListener(RechargesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		// The page index is sent as text, so pageIndex 2 goes to the controller as "2" with
		// request code 0.
		activity.rechargeController.request(0, activity.pageIndex + "");
	}
}
