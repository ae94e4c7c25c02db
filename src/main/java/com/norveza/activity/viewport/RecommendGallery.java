/*
 * A Gallery that advances on a background timer and turns a fling into a one-item step. Each
 * constructor schedules a RecommendGalleryTimerTask every 5 seconds after a first 5-second delay.
 * That task and RecommendGalleryHandler both hold this view, and enableAutoScroll and
 * disableAutoScroll switch the autoScroll flag. Touches also tell the ViewPager given through
 * setViewPager not to intercept, so swipes inside the gallery stay with it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class RecommendGallery extends Gallery implements GestureDetector.OnGestureListener{
	
	public RecommendGallery(Context context) {
		super(context);
		timer.schedule(timerTask, 5000, 5000);//定时器
	}

	public RecommendGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		timer.schedule(timerTask, 5000, 5000);//定时器
	}

	public RecommendGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		timer.schedule(timerTask, 5000, 5000);//定时器
	}
	
	final Handler handler = new RecommendGalleryHandler(this);
	
	boolean autoScroll = true;
	
	/**
	 * Field initializers run before the constructor bodies, so timer and timerTask already exist
	 * when the constructors schedule them.
	 */
	private final Timer timer = new Timer();
	private final TimerTask timerTask = new RecommendGalleryTimerTask(this);

	public final void enableAutoScroll() {
		autoScroll = true;
	}

	public final void disableAutoScroll() {
		this.autoScroll = false;
	}

	/**
	 * A cancelled Timer cannot take new tasks, so the timer cannot be restarted on this instance.
	 */
	public final void stopTimer() {
		timer.cancel();
		timerTask.cancel();
	}
	
	private  ViewPager viewPager;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        // setViewPager must be called before any touch reaches this view, because viewPager is
        // used here without a check.
        viewPager.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
	    // A finger that ends to the right of where it started maps to D-pad left, which Gallery
	    // treats as a move back one item; a leftward fling maps to D-pad right. Sending the key
	    // instead of flinging moves one item rather than sliding freely, and returning true marks
	    // the fling as handled.
	    if(e2.getX() > e1.getX()){
	        keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
	    }else{
	        keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }
	    onKeyDown(keyCode, null);
	    return true;
	}

	public final  void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
}
