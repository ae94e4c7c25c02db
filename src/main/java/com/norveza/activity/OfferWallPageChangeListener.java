/*
 * Keeps OfferWallTopActivity's currentPage and tab state in step with the pager. Only page
 * selection is handled; the scroll callbacks are empty.
 */
package com.norveza.activity;

import android.support.v4.view.ViewPager;

/**
 * 应用推荐页滑动切换标签，并刷新该标签的列表
 */
class OfferWallPageChangeListener implements ViewPager.OnPageChangeListener {
	private final OfferWallTopActivity activity;

	OfferWallPageChangeListener(OfferWallTopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Stored before selectTab, so that call already sees the new page.
		activity.currentPage = position;
		activity.selectTab(position, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
