/*
 * A one-shot pre-draw hook for BookSearchTabSlidingView. Once hotListText has a width, it removes
 * itself and adds an indicator in the pressed-title colour, indicatorWidth wide and height tall,
 * near the foot of the title. selectTab(currentTab) then positions it.
 */
package com.norveza.activity.viewport;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.norveza.cont2.R;

/**
 * 标签宽度确定后创建底部指示条，并放到当前标签下
 */
class TabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final BookSearchTabSlidingView view;
	private final int height;
	private final int offset;

	TabPreDrawListener(BookSearchTabSlidingView view, int height, int offset) {
		this.view = view;
		this.height = height;
		this.offset = offset;
	}

	@Override
	public boolean onPreDraw() {
		// A width of 0 means layout has not happened yet; the hook keeps waiting and lets the
		// frame draw.
		if (view.hotListText.getWidth() > 0) {
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			view.indicator = new View(view.getContext());
			view.indicator.setBackgroundColor(view.getResources().getColor(R.color.booksearch_tabslidingview_top_title_press));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.indicatorWidth, height);
			// at the foot of the tabs: aligning to the parent's bottom would stretch the strip over the pager
			params.topMargin = view.titleView.getHeight() - height - offset;
			// E.g. a 50px title, a 3px strip and an offset of 2 give topMargin 45, so the strip
			// ends offset pixels above the title's bottom.
			view.addView(view.indicator, params);
			view.selectTab(view.currentTab);
		}
		return true;
	}
}
