/*
 * A one-shot pre-draw hook that waits until the tab has a width. It then removes itself and adds a
 * white indicator strip, indicatorWidth wide and height tall. Finally it calls
 * setCurrentTab(currentPage) to move the strip under the current tab.
 */
package com.norveza.activity.viewport;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 标签宽度确定后创建底部指示条，并放到当前标签下
 */
class RecommendTabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final RecommendTabSlidingView view;
	private final int height;

	RecommendTabPreDrawListener(RecommendTabSlidingView view, int height, int marginLeft2, int marginLeft) {
		this.view = view;
		this.height = height;
	}

	@Override
	public boolean onPreDraw() {
		// The width is 0 before layout; until then the listener stays registered and returns true,
		// so no frame is cancelled.
		if (view.recommendTab.getWidth() > 0) {
			// Removed first, so the indicator is added only once.
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			view.indicator = new View(view.getContext());
			view.indicator.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.indicatorWidth, height);
			// at the foot of the tabs: aligning to the parent's bottom would stretch the strip over the pager
			params.topMargin = view.titleBar.getHeight() - height;
			// E.g. a 48px title bar and a 4px strip give topMargin 44, so the strip's bottom lines
			// up with the bar's bottom.
			view.addView(view.indicator, params);
			// Called only after the strip exists, so it lands under the page that is already
			// selected.
			view.setCurrentTab(view.currentPage);
		}
		return true;
	}
}
