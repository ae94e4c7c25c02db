/*
 * Stand-in for the TuiA ad SDK: the FoxWall ad view, which loads no ad and so stays empty and takes no room.
 */
package com.lechuan.midunovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FoxWallView extends View {
	public FoxWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void loadAd(int slotId) {
	}

	public void destroy() {
	}
}
