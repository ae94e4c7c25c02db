/*
 * Tells BookSearchTabSlidingView's owner which tab index has been selected.
 */
package com.norveza.activity.viewport;

/**
 * BookSearchTabSlidingView的选中页回调
 */
interface TabSelectionListener {
	void onTabSelected(int position);
}
