/*
 * A strip of four text tabs above a ViewPager, with an indicator view that slides under the tabs
 * as the pager scrolls. Tab labels come from one styleable string split on '_'. Tapping a tab
 * selects the matching page, and setViewPager makes this view the pager's page change listener,
 * which requires the pager to already have an adapter. Scroll callbacks turn the pager position
 * into a pixel offset and post a RecommendTabScrollRunnable. indicator stays null until something
 * in the package assigns it, and until then moveIndicator does nothing. Selecting a page recolors
 * the tabs and, for a BookSquareAdapter, asks it to refresh that page.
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
import com.norveza.activity.adapter.BookSquareAdapter;
import com.norveza.common.PageIndicator;
import com.norveza.common.utils.CommonUtils;
import com.norveza.cont2.R;

public class RecommendTabSlidingView extends RelativeLayout implements View.OnClickListener,
		PageIndicator {
	private RecommendTabListener indicatorListener;

	private ViewPager viewPager;
	int currentPage;

	private PagerAdapter adapter;
	View titleBar;

	TextView recommendTab;

	private TextView manTab;

	private TextView womanTab;

	private TextView limitFreeTab;
	View indicator;
	int indicatorWidth;

	public RecommendTabSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleBar = LayoutInflater.from(context).inflate(R.layout.view_slidingview_title, this, false);
		recommendTab = (TextView) titleBar.findViewById(R.id.sliding_tvrecommend);
		manTab = (TextView) titleBar.findViewById(R.id.sliding_tvman);
		womanTab = (TextView) titleBar.findViewById(R.id.sliding_tvwoman);
		limitFreeTab = (TextView) titleBar.findViewById(R.id.sliding_tvlimitfree);

		recommendTab.setOnClickListener(this);
		manTab.setOnClickListener(this);
		womanTab.setOnClickListener(this);
		limitFreeTab.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.groove);

		String titles = a.getString(0);
		a.recycle();

		// The string must have at least four '_'-separated parts, such as "A_B_C_D". Fewer parts
		// throw ArrayIndexOutOfBoundsException, and a missing attribute gives null and a
		// NullPointerException on split.
		String[] indexs = titles.split("_");

		recommendTab.setText(indexs[0]);
		manTab.setText(indexs[1]);
		womanTab.setText(indexs[2]);
		limitFreeTab.setText(indexs[3]);

		addView(titleBar);

		// indicator is always null at this point in the constructor, so the pre-draw listener is
		// always added. It receives the 1.5 dp bottom margin, the 5 dp margin and the 9 dp margin,
		// in that order.
		if(indicator == null){
			indicatorWidth = CommonUtils.dip2px(getContext(), 45F);
			final int marginBottom = CommonUtils.dip2px(getContext(), 1.5F);
			final int marginLeft = CommonUtils.dip2px(getContext(), 9F);
			final int marginLeft2 = CommonUtils.dip2px(getContext(), 5F);
			getViewTreeObserver().addOnPreDrawListener(new RecommendTabPreDrawListener(this, marginBottom, marginLeft2, marginLeft));
		}
	}

	final void moveIndicator(int left) {
		if (indicator != null) {
			final RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) indicator
					.getLayoutParams();
		    // The margin is the tab's left edge plus half the 45 dp indicator width. For example,
		    // with 200 px tabs on the second page (left 200) and an indicator width of 90 px,
		    // leftMargin is 200 + 45 = 245.
		    params.leftMargin = left + indicatorWidth/2;
			indicator.setLayoutParams(params);
		}
	}

	private void updateTabColors(int pos) {
		// Colors change only when the host is a BookSquareActivity; elsewhere the tabs keep their
		// colors. All four tabs take the base color first, and then the selected one turns white.
		// A position outside 0 to 3 leaves all four at the base color.
		if (getContext() instanceof BookSquareActivity) {
			recommendTab.setTextColor(getResources().getColor(R.color.slidingview_top_title));
			manTab.setTextColor(getResources().getColor(R.color.slidingview_top_title));
			womanTab.setTextColor(getResources().getColor(R.color.slidingview_top_title));
			limitFreeTab.setTextColor(getResources().getColor(R.color.slidingview_top_title));
			switch (pos) {
			case 0:
				recommendTab.setTextColor(Color.parseColor("#ffffffff"));
				break;
			case 1:
				manTab.setTextColor(Color.parseColor("#ffffffff"));
				break;
			case 2:
				womanTab.setTextColor(Color.parseColor("#ffffffff"));
				break;
			case 3:
				limitFreeTab.setTextColor(Color.parseColor("#ffffffff"));
				break;
			}
		}
	}

	public final void setCurrentTab(int index) {
		updateTabColors(index);
		currentPage = index;
		if(indicator != null){
		    // Before layout, recommendTab's width is 0, so the indicator sits at half its own
		    // width from the left.
		    moveIndicator(currentPage * recommendTab.getWidth());	
		}
	}

	/**
	 * This replaces this view's own click handling for that tab, so tapping it no longer switches
	 * pages through onClick. Indexes outside 0 to 3 are ignored.
	 */
	public final void setTabClickListener(int index, OnClickListener l) {
		switch (index) {
		case 0:
			recommendTab.setOnClickListener(l);
			break;
		case 1:
			manTab.setOnClickListener(l);
			break;
		case 2:
			womanTab.setOnClickListener(l);
			break;
		case 3:
			limitFreeTab.setOnClickListener(l);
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
			case R.id.sliding_tvman:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.sliding_tvwoman:
				viewPager.setCurrentItem(2, true);
				break;
			case R.id.sliding_tvrecommend:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.sliding_tvlimitfree:
				viewPager.setCurrentItem(3, true);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		final int tabWidth = recommendTab.getWidth();
		// Every tab is assumed to be as wide as the first. The offset is whole pages times the tab
		// width plus the fraction of the current swipe. For example, with a width of 200, position
		// 1 and an offset of 0.25, the result is 50 + 200 = 250.
		final int pos = (int) (tabWidth * positionOffset + position * tabWidth);
		// Posting runs the indicator move later from the message queue, not inside the pager's
		// scroll callback.
		post(new RecommendTabScrollRunnable(this, pos));
	}

	@Override
	public void onPageSelected(int index) {
		updateTabColors(index);
		// Only a BookSquareAdapter is told to refresh; with any other adapter, the tabs are only
		// recolored.
		if (adapter != null && adapter instanceof BookSquareAdapter) {
			((BookSquareAdapter) adapter).refreshFragment(index);
		}
	}

}
