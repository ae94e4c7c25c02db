/*
 * Shows a category's detail screen as three swipeable pages under a tab strip, titled and loaded
 * from the "name" and "id" intent extras. onCreate builds the pager and adapter, links the strip
 * to the pager, and opens page 0. The tab clicks, the title's left button and the back key all
 * route through onClick or onKeyDown, which switch pages or close the screen.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.adapter.SortDetailsAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.SortSlidingView;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

public class SortDetailsActivity extends FragmentActivityBase implements View.OnClickListener {
	
	SortSlidingView slidingView;
	private ViewPager viewPager;

	private SortDetailsAdapter adapter;
	private CommonTitle titleBar;

	/**
	 * 切换到哪个fragment
	 */
	private void selectPage(int index, boolean smooth) {
		// A smooth switch leaves the tab strip alone here. A direct jump also sets the current tab
		// explicitly.
		viewPager.setCurrentItem(index, smooth);
		if (!smooth) {
			slidingView.setCurrentTab(index);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sliding_tv1:
			selectPage(0, true);
			break;
		case R.id.sliding_tv2:
			selectPage(1, true);
			break;
		case R.id.sliding_tv3:
			selectPage(2, true);
			break;
		case R.id.title_left:
			ActivityNavigator.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sortdetails);
		
		slidingView = (SortSlidingView) findViewById(R.id.slidingview_top_view3);
		viewPager = (ViewPager) findViewById(R.id.slidingview_top_viewpager2);
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		
		titleBar.setTitle(this.getIntent().getStringExtra("name"));
		
		// With three pages and a limit of 3, every page stays alive off-screen, so swiping back
		// does not rebuild fragments.
		viewPager.setOffscreenPageLimit(3);
		// The adapter gets the category id from the intent, which can be null if the extra is
		// missing.
		adapter = new SortDetailsAdapter(getSupportFragmentManager(), this, getIntent().getStringExtra("id"));
		viewPager.setAdapter(adapter);

		//设置viewPager
		slidingView.setViewPager(viewPager);
		
		//设置点击监听
		for (int i = 0; i < 3; i++) {
			slidingView.setTabClickListener(i, SortDetailsActivity.this);
		}
		//设置默认页面
		selectPage(0, false);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through ActivityNavigator, as the title button does, instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {
		MobclickAgent.onEvent(this, "20");
		super.onResume();
	}
}
