/*
 * A Gallery whose fling moves by exactly one item, left when the fling ends right of where it
 * started and right otherwise. It does this by replaying a D-pad key press instead of a momentum
 * scroll, and before dispatching any touch it asks a ViewPager, when one is set, not to intercept.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BookSearchGallery extends Gallery
{

  public BookSearchGallery(Context context)
  {
    super(context);
  }

  public BookSearchGallery(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  private ViewPager pager;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    if (pager != null)
    {
      pager.requestDisallowInterceptTouchEvent(true);
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if (e2.getX() > e1.getX())
    { // 上一页
      // The key event passed is null, so the move relies only on the key code.
      super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }
    else
    { // 下一页
      super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }
    return false;
  }

}
