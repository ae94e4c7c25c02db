/*
 * A strip of three text tabs over a ViewPager, with an indicator view that follows the pager's
 * scroll. Labels come from one '_'-separated styleable string. Tapping a tab selects page 0, 1 or
 * 2, and setViewPager makes this view the pager's page change listener, which requires an adapter.
 * Scroll callbacks turn the pager position into a pixel offset that counts 1 dp of spacing per tab
 * and post a SortTabScrollRunnable. onPageScrollStateChanged keeps a dragging flag, and selecting
 * a page recolors the tabs and asks a SortDetailsAdapter to refresh that page.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.BookSquareActivity;
import com.norveza.activity.SortDetailsActivity;
import com.norveza.activity.adapter.SortDetailsAdapter;
import com.norveza.common.PageIndicator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

public class SortSlidingView extends RelativeLayout implements View.OnClickListener,
PageIndicator {
	private SortTabListener pageSelectListener;

	private ViewPager viewPager;
	int currentPage;

	private PagerAdapter adapter;
	View titleBar;

	TextView firstTab;

	private TextView secondTab;

	private TextView thirdTab;
	View indicator;

	private boolean dragging = false;

	public SortSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleBar = LayoutInflater.from(context).inflate(R.layout.view_sortslidingview_title, this, false);
		firstTab = (TextView) titleBar.findViewById(R.id.sliding_tv1);
		secondTab = (TextView) titleBar.findViewById(R.id.sliding_tv2);
		thirdTab = (TextView) titleBar.findViewById(R.id.sliding_tv3);
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.groove);

		String titles = a.getString(0);
		a.recycle();

		// The string needs at least three '_'-separated parts, such as "A_B_C". Extra parts are
		// ignored, and fewer throw ArrayIndexOutOfBoundsException.
		String[] indexs = titles.split("_");

		firstTab.setText(indexs[0]);
		secondTab.setText(indexs[1]);
		thirdTab.setText(indexs[2]);
		addView(titleBar);

		// indicator is still null here, so the pre-draw listener is always added, and it receives
		// only this view.
		if(indicator == null){
			getViewTreeObserver().addOnPreDrawListener(new SortTabPreDrawListener(this));
		}
	}

	final void moveIndicator(int from) {
		if (indicator != null) {
			final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) indicator
					.getLayoutParams();
			// The offset passed in becomes the margin unchanged, so the indicator's left edge sits
			// at that pixel offset.
			params.leftMargin = from;
			indicator.setLayoutParams(params);
		}
	}

	private void updateTabColors(int pos) {
		// Colors change only in a BookSquareActivity or a SortDetailsActivity. The selected tab
		// turns green and the others take the normal color, and an index outside 0 to 2 leaves all
		// three normal.
		if (getContext() instanceof BookSquareActivity || getContext() instanceof SortDetailsActivity) {
			firstTab.setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));
			secondTab.setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));
			thirdTab.setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));

			switch (pos) {
			case 0:
				firstTab.setTextColor(Color.parseColor("#14be7d"));
				break;
			case 1:
				secondTab.setTextColor(Color.parseColor("#14be7d"));
				break;
			case 2:
				thirdTab.setTextColor(Color.parseColor("#14be7d"));
				break;
			}
		}
	}

	public final void setCurrentTab(int index) {
		updateTabColors(index);
		currentPage = index;
		if(indicator != null){
			// Only the tab width is used here. Before layout that width is 0, so the indicator
			// goes to margin 0.
			moveIndicator(currentPage * firstTab.getWidth());	
		}
	}

	/**
	 * This replaces the tab's own page-switching click handling. Indexes other than 0 to 2 are
	 * ignored.
	 */
	public final void setTabClickListener(int index, OnClickListener l) {
		switch (index) {
		case 0:
			firstTab.setOnClickListener(l);
			break;
		case 1:
			secondTab.setOnClickListener(l);
			break;
		case 2:
			thirdTab.setOnClickListener(l);
			break;
		}
	}

	public final void setViewPager(ViewPager view) {
		// Passing the pager already set does nothing. A different pager first detaches this
		// listener from the old one.
		if (this.viewPager == view) {
			return;
		}
		if (this.viewPager != null) {
			this.viewPager.setOnPageChangeListener(null);
		}
		adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		this.viewPager = view;
		this.viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		if (viewPager != null) {
			switch (v.getId()) {
			case R.id.sliding_tv1:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.sliding_tv2:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.sliding_tv3:
				viewPager.setCurrentItem(2, true);
				break;
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The settling state leaves dragging unchanged, so it stays true from a drag until the
		// pager is idle.
		if(state == ViewPager.SCROLL_STATE_IDLE){
			dragging = false;
		}else if(state == ViewPager.SCROLL_STATE_DRAGGING){
			dragging = true;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		final int tabWidth = firstTab.getWidth();
		final int marginWidth = CommonUtils.dip2px(getContext(), 1F);
		final int totalWidth = tabWidth + marginWidth;//每个tab的宽+margin
		// For example, with 200 px tabs and 1 dp = 2 px, each step is 202. Position 1 at an offset
		// of 0.5 gives 101 + 202 = 303.
		final int pos = (int) (totalWidth * positionOffset + position * totalWidth);
		post(new SortTabScrollRunnable(this, pos));
		
	}

	@Override
	public void onPageSelected(int index) {
		updateTabColors(index);
		// Only a SortDetailsAdapter is asked to refresh the selected page; other adapters just see
		// the tabs recolored.
		if (adapter != null && adapter instanceof SortDetailsAdapter) {
			((SortDetailsAdapter) adapter).refreshFragment(index);
		}

	}

}
