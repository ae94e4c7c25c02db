/*
 * Lets SearchListView's owner react to vertical swipes.
 */
package com.norveza.activity.viewport;

/**
 * SearchListView的上下滑动回调，返回true表示本次手势已处理
 */
public interface SearchListSwipeListener {
	boolean onSwipeDown();

	boolean onSwipeUp();
}
