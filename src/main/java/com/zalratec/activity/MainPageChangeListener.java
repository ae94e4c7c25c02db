/*
 * Only onPageSelected acts: selecting any page other than position 0 calls
 * MainActivity.exitEditMode, and the scroll callbacks are left empty.
 */
package com.zalratec.activity;

import android.support.v4.view.ViewPager;

/** Leaving the shelf tab leaves the shelf's edit mode. */
class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	final MainActivity activity;

	MainPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		if (position != 0) {
			activity.exitEditMode();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
