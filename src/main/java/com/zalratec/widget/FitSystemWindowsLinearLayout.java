/*
 * Shares FitSystemWindowsLayout.fits so both layouts treat insets alike: a listener returning true
 * consumes them, and otherwise LinearLayout's own handling runs.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/** The LinearLayout kind of FitSystemWindowsLayout. */
public class FitSystemWindowsLinearLayout extends LinearLayout {

	/**
	 * Extending the base listener lets this layout's listener be passed straight to
	 * FitSystemWindowsLayout.fits.
	 */
	public interface FitSystemWindowsLinearLayoutListener extends FitSystemWindowsLayout.FitSystemWindowsLayoutListener {
	}

	private FitSystemWindowsLinearLayoutListener listener;

	public FitSystemWindowsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFitsListener(FitSystemWindowsLinearLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		return FitSystemWindowsLayout.fits(listener, insets) ? insets.consumeSystemWindowInsets() : super.onApplyWindowInsets(insets);
	}
}
