/*
 * Hosts the book-square tabs: a ViewPager filled by BookSquareAdapter and kept in step with the
 * RecommendTabSlidingView strip above it. initViews builds everything, from onCreate or from
 * onResume if the title bar is still null, and onClick maps each tab label and title icon to a
 * page or a screen. Pause and resume ask the adapter to refresh its fragments. The right title
 * icon shows only when the offer wall is enabled, using a red-dot drawable while an update is
 * pending.
 */
package com.norveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.adapter.BookSquareAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.RecommendTabSlidingView;
import com.norveza.common.FeatureUtils;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

public class BookSquareActivity extends FragmentActivityBase implements View.OnClickListener {

	private RecommendTabSlidingView tabSlidingView;
	private ViewPager viewPager;
	private CommonTitle titleBar;
	private BookSquareAdapter pagerAdapter;

	private void initViews() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setIconClickListener(this);
		titleBar.setRightIconVisible(false); 
		tabSlidingView = (RecommendTabSlidingView) findViewById(R.id.slidingview_top_view);
		viewPager = (ViewPager) findViewById(R.id.slidingview_top_viewpager);
		// currentItem is read right after requesting page 0 and before any adapter is attached,
		// then passed to selectTab below.
		viewPager.setCurrentItem(0, false);
		int currentItem = viewPager.getCurrentItem();
		// Keeps up to four pages on each side of the current one alive instead of recreating them
		// on swipe.
		viewPager.setOffscreenPageLimit(4);
		pagerAdapter = new BookSquareAdapter(getSupportFragmentManager(), this, viewPager);
		viewPager.setAdapter(pagerAdapter);
		tabSlidingView.setViewPager(viewPager);
		// Tabs 0 to 3 get this activity as their click listener.
		for (int i = 0; i < 4; i++) {
			tabSlidingView.setTabClickListener(i, this);
		}
		selectTab(currentItem, false);
		//积分墙入口
		if(FeatureUtils.isOfferWallEnabled(this)){
			titleBar.setRightIconVisible(true);
			if(FeatureUtils.hasOfferWallUpdate(this)) { // 小红点
				titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_red_selector);
			}
		}
	}

	/**
	 * Only instant changes set the strip's tab directly; smooth changes just move the pager.
	 */
	private void  selectTab(int position,boolean smooth){
		viewPager.setCurrentItem(position, smooth);
		if(!smooth){
			tabSlidingView.setCurrentTab(position);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				// The shelf launches through getParent(), the hosting activity, and an analytics
				// event is reported.
				BookShelfActivity.launch(getParent());
				MobclickAgent.onEvent(this, "186");
				break;
			case R.id.title_right:
				Intent intent = new Intent(getParent(),OfferWallTopActivity.class);
				ActivityNavigator.startActivity(intent,getParent());
				MobclickAgent.onEvent(this, "187");
				break;
			// Tab labels map to pages as follows: 精品 is page 0, 男生 1, 女生 2 and 限免 3.
			case R.id.sliding_tvman:// 男生
				selectTab(1, true);
				break;
			case R.id.sliding_tvwoman:// 女生
				selectTab(2, true);
				break;
			case R.id.sliding_tvrecommend:// 精品
				selectTab(0, true);
				break;
			case R.id.sliding_tvlimitfree:// 限免
				selectTab(3, true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_booksquare);
		initViews();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled here without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		if(pagerAdapter!=null){
			pagerAdapter.refreshRecommendFragment(100);
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Builds the views if they are missing, swaps in the plain offer-wall icon once no update
		// is pending, and refreshes the fragment at the adapter's current position.
		if(titleBar==null){
			initViews();
		}
		if(!FeatureUtils.hasOfferWallUpdate(this)){
			titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_selector);
		}
		if(pagerAdapter!=null){
			pagerAdapter.refreshFragment(pagerAdapter.getCurrentPosition());
		}
		super.onResume();
	}
}
