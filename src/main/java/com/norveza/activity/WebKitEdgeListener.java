/*
 * Maps vertical swipes on the web page to the title bar: swiping down shows a hidden bar and
 * swiping up hides a shown one.
 */
package com.norveza.activity;

import com.norveza.activity.viewport.WebViewSwipeListener;

/**
 * 网页上滑收起标题栏，下滑展开
 */
class WebKitEdgeListener implements WebViewSwipeListener {
	private final WebKitActivity activity;

	WebKitEdgeListener(WebKitActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSwipeDown() {
		// The flag is checked first, so the animation starts only when the bar is in the opposite
		// state; otherwise the swipe returns false.
		return !activity.titleBarShown && WebKitActivity.startTitleBarAnimation(activity);
	}

	@Override
	public boolean onSwipeUp() {
		return activity.titleBarShown && WebKitActivity.startTitleBarAnimation(activity);
	}
}
