/*
 * A HorizontalScrollView that keeps a horizontal drag for itself. The down event records the
 * starting x. Once a later move or up event is farther from that point than the system touch slop,
 * the view asks its parents to stop intercepting so they cannot take over the gesture.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private float lastX;
    
	private float touchSlop;
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {      
         case MotionEvent.ACTION_DOWN:  
        	 this.lastX = ev.getX();
             break;  
          
         case MotionEvent.ACTION_UP:  
         case MotionEvent.ACTION_MOVE:  
        	 // lastX is reset only on ACTION_DOWN, so distance is measured from where the finger
        	 // first landed. For example, with a slop of 8 px, a down at x=100 and a move to x=110
        	 // gives 10 > 8, and the view claims the gesture. Below the slop, the event falls
        	 // through to normal handling.
        	 if (this.touchSlop > 0 && Math.abs(this.lastX - ev.getX()) > this.touchSlop) {
     			super.onTouchEvent(ev);
     			this.getParent().requestDisallowInterceptTouchEvent(true);
     			return true;
     		}
            break; 
		 }
		 return super.onTouchEvent(ev);
	}
}
