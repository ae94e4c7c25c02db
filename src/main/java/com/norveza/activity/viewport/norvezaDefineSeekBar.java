/*
 * A SeekBar that reads and writes progress as a fraction of its max and can ignore touches. While
 * touch is off, touch events return false so the user cannot drag it, but setPercent still moves
 * it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 以最大值的比例（0..1）读写进度的进度条，可以屏蔽触摸
 */
public class norvezaDefineSeekBar extends SeekBar {

	private boolean touchEnabled = true;

	public norvezaDefineSeekBar(Context context) {
		super(context);
	}

	public norvezaDefineSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public norvezaDefineSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setPercent(float percent) {
		// Rounded to the nearest step, e.g. 0.333 with max 1000 gives 333.
		setProgress(Math.round(percent * getMax()));
	}

	public final float getPercent() {
		// A max of 0 returns 0 instead of dividing by zero.
		return getMax() > 0 ? (float) getProgress() / getMax() : 0f;
	}

	public final void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEnabled && super.onTouchEvent(event);
	}
}
