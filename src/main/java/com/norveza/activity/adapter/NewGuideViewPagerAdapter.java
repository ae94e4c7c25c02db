/*
 * Shows a caller-supplied list of prebuilt views as guide pages. instantiateItem adds the view at
 * a position to the pager and returns that same view as the page key. isViewFromObject then
 * matches keys by identity, and destroyItem removes the same view again.
 */
package com.norveza.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 　　应用新手指导
 */
public class NewGuideViewPagerAdapter extends PagerAdapter {
	//界面列表
	private ArrayList<View> views;

	public NewGuideViewPagerAdapter (ArrayList<View> views){
		this.views = views;
	}

	/**
	 * 获得当前界面数
	 */
	@Override
	public int getCount() {
		// A null list is treated as zero pages.
		if (views != null)
		{
			return views.size();
		}

		return 0;
	}

	/**
	 * 判断是否由对象生成界面
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check works because instantiateItem returns the view object itself.
		return (view == object);
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	/**
	 * 初始化position位置的界面
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// The view doubles as the key object that destroyItem later receives.
		return views.get(position);
	}
}
