/*
 * Lets a listener take the window insets. The insets become a Rect (left, top, right, bottom) for
 * the listener; when it returns true, they are consumed here so no child applies them again, and
 * otherwise the layout's normal handling runs.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

/** A layout drawn under the status bar that hands the window's insets to its listener. */
public class FitSystemWindowsLayout extends RelativeLayout {

	public interface FitSystemWindowsLayoutListener {
		boolean onFitSystemWindows(Rect insets);
	}

	private FitSystemWindowsLayoutListener listener;

	public FitSystemWindowsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFitsListener(FitSystemWindowsLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		// With no listener, fits returns false and the layout behaves like a plain RelativeLayout.
		return fits(listener, insets) ? insets.consumeSystemWindowInsets() : super.onApplyWindowInsets(insets);
	}

	/** Hands the window's insets to the listener; true when it took them. */
	static boolean fits(FitSystemWindowsLayoutListener listener, WindowInsets insets) {
		return listener != null && listener.onFitSystemWindows(new Rect(insets.getSystemWindowInsetLeft(),
				insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
	}
}
