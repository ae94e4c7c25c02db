/*
 * A ScrollView that never scrolls itself to bring a focused or requested child rectangle into
 * view, because it always reports a scroll delta of zero.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 子控件获得焦点时不自动滚动
 * 
 */
public class MyScrollView extends ScrollView{
	
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
	
}
