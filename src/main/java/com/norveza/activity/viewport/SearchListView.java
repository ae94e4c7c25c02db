/*
 * A ListView that reports at most one vertical swipe per touch gesture to an optional
 * SearchListSwipeListener, while scrolling as usual. A down event in onTouchEvent resets the swipe
 * state and records the start y. The first move past the system touch slop calls onSwipeDown or
 * onSwipeUp, and a true return sets swiping, so later moves in that gesture are not reported.
 * Every scroll listener set on it is wrapped in a SearchListScrollListener that also receives this
 * view.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SearchListView extends ListView {
	private boolean touching = false;
	boolean dragging = false;
	private boolean handled = false;
	private boolean swiping = false;
	private float lastY;
	private final int touchSlop;
	private SearchListSwipeListener swipeListener;

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setSwipeListener(SearchListSwipeListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Recording lastY here as well covers gestures whose down event a child item takes, so
		// onTouchEvent never sees it.
		case MotionEvent.ACTION_DOWN:
			touching = true;
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			touching = true;
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		case MotionEvent.ACTION_MOVE:
			
			float move = ev.getY() - lastY;
			// Once the listener accepts a swipe, swiping stays true until the next ACTION_DOWN in
			// onTouchEvent. If the listener returns false, lastY does not move, and the next move
			// past the slop asks again. For example, with a slop of 8, lastY 300 and y 290, move
			// is -10, which calls onSwipeUp.
			if (!swiping) {
				if (move > touchSlop) {  //y坐标移动的距离
					/**下滑**/
					if (swipeListener != null && swipeListener.onSwipeDown()) {
						lastY = ev.getY();
						swiping = true;
					}
				} else if (move < -touchSlop) {
					/**上滑**/
					if (swipeListener != null && swipeListener.onSwipeUp()) {
						lastY = ev.getY();
						swiping = true;
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Even a null listener is wrapped, so after any call the list has a
		// SearchListScrollListener installed.
		super.setOnScrollListener(new SearchListScrollListener(this, l));
	}
}
