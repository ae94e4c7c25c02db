/*
 * Tells the owner which tab index has been selected.
 */
package com.norveza.activity.viewport;

/**
 * RecommendTabSlidingView的选中页回调
 */
interface RecommendTabListener {
	void onTabSelected(int position);
}
