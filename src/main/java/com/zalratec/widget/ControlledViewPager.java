/*
 * Gates both touch entry points on one flag. With scrolling off, the pager neither intercepts nor
 * handles touches, so they reach the children and swipes do nothing, while setCurrentItem still
 * moves pages.
 */
package com.zalratec.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off; pages still change through setCurrentItem. */
public class ControlledViewPager extends ViewPager {
	private boolean scrollable = true;

	public ControlledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
