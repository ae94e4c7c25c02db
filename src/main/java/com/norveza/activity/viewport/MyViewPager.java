/*
 * A LinearLayout that wraps a ViewPager it creates itself and fills it with caller-supplied page
 * views through a NewGuideViewPagerAdapter. Every touch first passes through a GestureDetector
 * driven by MyViewPagerGestureListener; when that detector reports it handled an event, the event
 * becomes a cancel before normal dispatch. Page changes go to a MyViewPagerPageChangeListener that
 * holds this view, and setGuideListener sets guideListener and the listenerAttached flag together.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norveza.activity.adapter.NewGuideViewPagerAdapter;

import java.util.ArrayList;

public class MyViewPager extends LinearLayout {

	// 界面切换监听
	private ViewPager.OnPageChangeListener pageChangeListener = new MyViewPagerPageChangeListener(this);
	
	public MyViewPagerListener guideListener;

	/**
	 * This flag is static, so every instance shares one value.
	 */
	public static boolean interceptEnabled;

	private ViewPager viewPager;
	private Context context;
	ArrayList<View> pageViews;
	private GestureDetector gestureDetector;
	boolean listenerAttached = false;

	public MyViewPager(Context context) {
		this(context, null);
	}

	/**
	 * Creates the gesture detector and the inner ViewPager; the one-argument constructor comes
	 * here too.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 手势识别
		this.gestureDetector = new GestureDetector(new MyViewPagerGestureListener(this));

		viewPager = new ViewPager(this.context);

		viewPager.setOnPageChangeListener(pageChangeListener);

		// Both dimensions are FILL_PARENT, so the pager takes the whole layout.
		addView(viewPager, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	}

	public final void setGuideListener(MyViewPagerListener guideListener) {
		this.guideListener = guideListener;
		listenerAttached = true;
	}

	/**
	 * A null or empty list is ignored and leaves any earlier adapter in place. Otherwise a new
	 * adapter replaces the old one, and the pager returns to the first page.
	 */
	public final void setPageViews(ArrayList<View> views) {
		if (views == null || views.size() == 0) {
			return;
		}

		this.pageViews = views;

		NewGuideViewPagerAdapter adapter = new NewGuideViewPagerAdapter(pageViews);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// The event passed in is changed in place, so the children, including the pager,
			// receive a cancel instead of the gesture the detector has claimed.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
   
}
