/*
 * Slides its first child in from the left and back out, and hides the whole layout while closed.
 * Each change of state is reported to an optional PayCataLogAdapter. open and close check the open
 * flag first, so calling either twice in a row does nothing. A tap to the right of the panel
 * closes it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从左侧滑出的抽屉：第一个子 View 是抽屉面板，点击面板以外的区域收起
 */
public class LeftSliderLayout extends FrameLayout {

	/**
	 * Set by open() and cleared by close(); the close animation's end action reads it, so
	 * reopening during the slide-out keeps the layout visible.
	 */
	private boolean open;
	private PayCataLogAdapter payAdapter;

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hidden until the first open() makes it visible.
		setVisibility(View.GONE);
	}

	public final boolean isOpen() {
		return open;
	}

	public final void open() {
		if (open) {
			return;
		}
		open = true;
		setVisibility(View.VISIBLE);
		View panel = getChildAt(0);
		// Starts a full screen width to the left, so the panel is entirely off screen before it
		// slides to 0.
		panel.setTranslationX(-getResources().getDisplayMetrics().widthPixels);
		panel.animate().translationX(0).setDuration(250);
		if (payAdapter != null) {
			payAdapter.onSliderStateChanged(true);
		}
	}

	public final void close() {
		if (!open) {
			return;
		}
		open = false;
		View panel = getChildAt(0);
		// The panel slides out by its own width, and the layout is hidden only if it is still
		// closed when the animation ends.
		panel.animate().translationX(-panel.getWidth()).setDuration(250)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!open) {
							setVisibility(View.GONE);
						}
					}
				});
		if (payAdapter != null) {
			payAdapter.onSliderStateChanged(false);
		}
	}

	public final void setPayAdapter(PayCataLogAdapter payAdapter) {
		this.payAdapter = payAdapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 面板以外的区域：点击收起抽屉
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getChildAt(0).getRight()) {
			close();
		}
		// Consumes every touch, so nothing beneath the drawer receives it while it is shown.
		return true;
	}
}
