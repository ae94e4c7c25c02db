/*
 * Tells SortSlidingView's owner which tab index has been selected.
 */
package com.norveza.activity.viewport;

/**
 * SortSlidingView的选中页回调
 */
interface SortTabListener {
	void onTabSelected(int position);
}
