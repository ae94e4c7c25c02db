/*
 * TextView that owns a RegisterCountDownTimer built in every constructor and given this view.
 * startTimer, pauseTimer and resumeTimer forward to it, and detaching from the window cancels it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时TextView
 * 
 */
public class CountDownTimmerViewRegister extends TextView {
	/** 倒计时timer */
	private RegisterCountDownTimer timer;

	public CountDownTimmerViewRegister(Context context) {
		super(context);
		initTimer();
	}

	public CountDownTimmerViewRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimer();
	}

	public CountDownTimmerViewRegister(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTimer();
	}

	private void initTimer() {
		timer = new RegisterCountDownTimer(this, this);
	}

	/**
	 * 开始计时
	 */
	public final void startTimer() {
        timer.start();
	}
	
	public final void pauseTimer(){
		// Pause and resume only forward to the timer, which decides what they do.
		timer.pause();
	}

	public final void resumeTimer(){
		timer.resume();
	}	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}
}
