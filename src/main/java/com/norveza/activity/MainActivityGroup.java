/*
 * Hosts four tab pages as child activities through the ActivityGroup's local activity manager.
 * Tapping a tab swaps that child's window into the single content frame. PAGES and TABS are
 * parallel arrays: index i pairs a page class with its tab view.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.norveza.cont2.R;

/**
 * 书城：底部四个标签（书城、排行、分类、搜索），上方显示当前标签的页面；各页面以本界面为getParent()
 */
public class MainActivityGroup extends ActivityGroup implements View.OnClickListener {

	/**
	 * The order must match TABS, and index 0 is the page shown on creation.
	 */
	private static final Class<?>[] PAGES = { BookSquareActivity.class, RankActivity.class, SortActivity.class,
			BookSearchParentActivity.class };
	private static final int[] TABS = { R.id.main_tab_square, R.id.main_tab_rank, R.id.main_tab_sort,
			R.id.main_tab_search };

	private FrameLayout content;

	/**
	 * 打开书城；已打开时把它移到前台
	 */
	public static void launch(Activity from) {
		Intent intent = new Intent(from, MainActivityGroup.class);
		// Brings an existing instance to the front instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ActivityNavigator.startActivity(intent, from);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_group);
		content = (FrameLayout) findViewById(R.id.main_group_content);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		showPage(0);
	}

	private void showPage(int index) {
		for (int i = 0; i < TABS.length; i++) {
			// Exactly one tab is marked selected: the one whose index was requested.
			findViewById(TABS[i]).setSelected(i == index);
		}
		// The class name is the child id, so each tab keeps one entry in the local activity
		// manager.
		Window window = getLocalActivityManager().startActivity(PAGES[index].getName(),
				new Intent(this, PAGES[index]));
		// The old page view is removed, so only the selected page's decor view fills the frame.
		content.removeAllViews();
		content.addView(window.getDecorView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// Ids not in TABS match nothing, so other clicks are ignored.
			if (v.getId() == TABS[i]) {
				showPage(i);
			}
		}
	}
}
