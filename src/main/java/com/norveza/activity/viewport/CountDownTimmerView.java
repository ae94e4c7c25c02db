/*
 * TextView that owns a countdown timer built in every constructor and given this view. startTimer
 * starts it, and detaching the view from its window cancels it, so it stops once the view is gone.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时TextView
 * 
 */
public class CountDownTimmerView extends TextView {
	/** 倒计时timer */
	private ViewCountDownTimer timer;

	public CountDownTimmerView(Context context) {
		super(context);
		initTimer();
	}

	public CountDownTimmerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimer();
	}

	public CountDownTimmerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTimer();
	}

	private void initTimer() {
		timer = new ViewCountDownTimer(this, this);
	}

	/**
	 * 开始计时
	 */
	public final void startTimer() {
        timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}
}
