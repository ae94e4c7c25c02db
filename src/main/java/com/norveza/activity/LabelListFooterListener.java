/*
 * Requests the next page of label books with the activity's keywordId and current pageIndex. This
 * listener never changes pageIndex itself.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.LoadMoreFooter;

/**
 * 标签书籍加载下一页
 */
class LabelListFooterListener implements LoadMoreFooter.onLoadMoreListener {
	private final LabelListActivity activity;

	LabelListFooterListener(LabelListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.labelController.request(0, activity.keywordId, Integer.valueOf(activity.pageIndex));
	}
}
