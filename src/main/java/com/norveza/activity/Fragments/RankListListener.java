/*
 * Maps list swipes to the search area animation. Swipe up calls startHideAnimation only while
 * parentActivity is enabled, and swipe down only while it is disabled. Each returns that call's
 * result, or false when the state doesn't match.
 */
package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.SearchListSwipeListener;

/**
 * 列表上滑收起搜索区，下滑展开
 */
class RankListListener implements SearchListSwipeListener {
	private final BookSearchRankFragment fragment;

	RankListListener(BookSearchRankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeDown() {
		return !fragment.parentActivity.isEnabled() && fragment.parentActivity.startHideAnimation();
	}

	@Override
	public boolean onSwipeUp() {
		return fragment.parentActivity.isEnabled() && fragment.parentActivity.startHideAnimation();
	}
}
