/*
 * Gesture callback for MyViewPager. On the last page, where interceptEnabled is true, a mostly
 * horizontal leftward fling calls onNextPageListener and is consumed.
 */
package com.norveza.activity.viewport;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 在最后一页向左快滑时通知引导监听，并吃掉这次手势
 */
class MyViewPagerGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final MyViewPager pager;

	MyViewPagerGestureListener(MyViewPager pager) {
		this.pager = pager;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The leftward distance must exceed the vertical drift, e.g. from (300,100) to (100,150)
		// gives 200 > 50 and triggers; e1 may be null, so it is checked.
		if (MyViewPager.interceptEnabled && pager.listenerAttached && pager.guideListener != null && e1 != null
				&& e1.getX() - e2.getX() > Math.abs(e1.getY() - e2.getY())) {
			pager.guideListener.onNextPageListener();
			return true;
		}
		return false;
	}
}
