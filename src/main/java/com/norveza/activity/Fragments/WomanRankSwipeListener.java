/*
 * Maps list swipes onto BookSearchWomanFragment's activity: each direction starts
 * startHideAnimation only when isEnabled() is in the state that direction expects.
 */
package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.SearchListSwipeListener;

/**
 * 列表上滑收起搜索区，下滑展开
 */
class WomanRankSwipeListener implements SearchListSwipeListener {
	private final BookSearchWomanFragment fragment;

	WomanRankSwipeListener(BookSearchWomanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeDown() {
		// The && short-circuits, so nothing starts and false is returned when the state does not
		// match.
		return !fragment.activity.isEnabled() && fragment.activity.startHideAnimation();
	}

	@Override
	public boolean onSwipeUp() {
		return fragment.activity.isEnabled() && fragment.activity.startHideAnimation();
	}
}
