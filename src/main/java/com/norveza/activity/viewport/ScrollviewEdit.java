/*
 * A ScrollView placed inside another ScrollView that keeps vertical drags for itself. On each move
 * event it sees at the intercept stage, it tells the nearest outer ScrollView not to intercept.
 * The ancestor lookup runs again on every intercept call.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.norveza.common.utils.Logger;

public class ScrollviewEdit extends ScrollView {

	int lastY;
	private ScrollView parentScrollView;

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		Logger.info("ScrollviewEdit", "onInterceptTouchEvent--------");
		// The parent scroll view is the nearest ScrollView this view sits in. Without one, this
		// behaves like a plain ScrollView.
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof ScrollView)) {
			parent = parent.getParent();
		}
		parentScrollView = (ScrollView) parent;
		if (parentScrollView == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 滑动时不允许外部的scrollview拦截事件
			lastY = (int) ev.getY();

			// The framework clears this request when a new gesture starts, so it is sent again on
			// every move.
			parentScrollView.requestDisallowInterceptTouchEvent(true);

			Logger.e("zhangsan", "将父scrollview的滚动事件拦截-----");
			// Returning false on a move leaves the event with the child views instead of taking it
			// at the intercept stage.
			return false;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
