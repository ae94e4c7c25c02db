/*
 * Draws a tab strip that follows a ViewPager. setTitle builds one equal-width title per tab and
 * wires taps to setCurrentItem. onPageSelected colours the titles and records the current index,
 * which onDraw uses to place the underline. Text size follows the strip's height, and a tap needs
 * the pager to be set by then.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cont2.R;
import com.utils.DensityUtils;

import java.util.ArrayList;

/**
 * The tab strip over a ViewPager: one title per page, the current one in white with a white
 * line under it; a tap on a title shows its page.
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public static class Tab {
		final int titleRes;

		public Tab(int titleRes) {
			this.titleRes = titleRes;
		}
	}

	private final Paint linePaint = new Paint();
	private ViewPager viewPager;
	/**
	 * A value of 1 spans the whole tab; 0.5 would centre a line half the tab wide.
	 */
	private float lineRateInWidth = 1f;
	/**
	 * 0.3 gives text 30% of the strip's height, e.g. 15 px in a 50 px strip.
	 */
	private float oneStrRateInWeight = 0.3f;
	private int current;

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; clearing the flag lets the underline be drawn.
		setWillNotDraw(false);
		linePaint.setColor(ContextCompat.getColor(context, R.color.white));
	}

	/** The line's share of a tab's width. */
	public void setLineRateInWidth(float rate) {
		lineRateInWidth = rate;
	}

	/** A title's text size as a share of the strip's height. */
	public void setOneStrRateInWeight(float rate) {
		oneStrRateInWeight = rate;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
	}

	public void setTitle(ArrayList<Tab> tabs) {
		removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			TextView title = new TextView(getContext());
			title.setText(tabs.get(i).titleRes);
			title.setGravity(Gravity.CENTER);
			final int index = i;
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the strip equally among the titles.
			addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Colours the new titles at once; without a pager, the first tab is marked.
		onPageSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Titles added after the last size change keep their default size until the next one.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, h * oneStrRateInWeight);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
					i == position ? R.color.white : R.color.booksearch_tabslidingview_top_title_up));
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() > 0) {
			float tabWidth = getWidth() / (float) getChildCount();
			// Centres the line in its tab: e.g. width 300 with 3 tabs gives 100 per tab, and at
			// rate 0.6 with current 1, left = 100 + 100 × 0.4 / 2 = 120 and right = 180.
			float left = tabWidth * current + tabWidth * (1 - lineRateInWidth) / 2;
			canvas.drawRect(left, getHeight() - DensityUtils.dpToPx(2f), left + tabWidth * lineRateInWidth, getHeight(), linePaint);
		}
	}
}
