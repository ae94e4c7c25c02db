/*
 * A one-shot pre-draw hook. Once the first tab has a width, it removes itself and adds a 2dp green
 * strip, as wide as that tab, at the foot of the title bar. It then selects currentPage so the
 * strip sits under that tab.
 */
package com.norveza.activity.viewport;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.norveza.common.utils.CommonUtils;

/**
 * 标签宽度确定后创建与标签等宽的底部指示条，并放到当前标签下
 */
class SortTabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final SortSlidingView view;

	SortTabPreDrawListener(SortSlidingView view) {
		this.view = view;
	}

	@Override
	public boolean onPreDraw() {
		// The width is 0 before layout; returning true lets drawing go on while the hook keeps
		// waiting.
		if (view.firstTab.getWidth() > 0) {
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			view.indicator = new View(view.getContext());
			view.indicator.setBackgroundColor(Color.parseColor("#14be7d"));
			int height = CommonUtils.dip2px(view.getContext(), 2);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.firstTab.getWidth(), height);
			// at the foot of the tabs: aligning to the parent's bottom would stretch the strip over the pager
			params.topMargin = view.titleBar.getHeight() - height;
			// E.g. at density 3 the strip is 6px, so a 96px title bar gives topMargin 90.
			view.addView(view.indicator, params);
			view.setCurrentTab(view.currentPage);
		}
		return true;
	}
}
