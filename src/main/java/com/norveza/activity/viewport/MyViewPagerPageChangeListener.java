/*
 * Page-change listener that sets the shared static MyViewPager.interceptEnabled to whether the new
 * page is the last one, which the gesture listener reads. It then notifies the guide listener.
 */
package com.norveza.activity.viewport;

import android.support.v4.view.ViewPager;

/**
 * 记下是否到了最后一页(此时拦截向后的滑动)，并通知引导监听
 */
class MyViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

	private final MyViewPager pager;

	MyViewPagerPageChangeListener(MyViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageSelected(int position) {
		// With 4 pages only position 3 turns interception on; the field is static, so the setting
		// is shared by every MyViewPager.
		MyViewPager.interceptEnabled = position == pager.pageViews.size() - 1;
		if (pager.guideListener != null) {
			pager.guideListener.onGuidePageListener();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
