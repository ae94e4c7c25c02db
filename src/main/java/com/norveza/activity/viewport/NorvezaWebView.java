/*
 * A WebView that reports vertical swipes to an optional WebViewSwipeListener while still scrolling
 * as usual. ACTION_DOWN records the start y in both the intercept and the touch path. Each move
 * past the touch slop calls onSwipeDown or onSwipeUp, and a true return moves the reference point
 * to the current y, so the next report needs another slop's worth of travel.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class NorvezaWebView extends WebView {
	private final int touchSlop;
	private float lastY;
	private WebViewSwipeListener edgeListener;

	public NorvezaWebView(Context context) {
		super(context);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public NorvezaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setEdgeListener(WebViewSwipeListener listener) {
		this.edgeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float move = ev.getY() - this.lastY;
			// move is positive when the finger goes down. For example, with a slop of 8, lastY 200
			// and y 210, move is +10, which calls onSwipeDown. If the listener returns false,
			// lastY stays where it was, so every later move beyond the slop asks again.
			if (move > this.touchSlop) {
				/**下滑*/
				if (this.edgeListener != null && this.edgeListener.onSwipeDown()) {
					this.lastY = ev.getY();
				}
			} else if (move < -touchSlop) {
				/**上滑*/
				if (this.edgeListener != null && this.edgeListener.onSwipeUp()) {
					this.lastY = ev.getY();
				}
			}
			break;
		}
		// Every event also reaches the WebView's own handling, so the swipe reports never block
		// its scrolling or taps.
		return super.onTouchEvent(ev);
	}

}
