/*
 * Hosts two child activities, a cover page and a catalog page, inside one container of an
 * ActivityGroup and switches between them as tabs. showTab passes the book id from this activity's
 * intent to the chosen child, starts it through the local activity manager, puts its window's
 * decor view in the container and repaints both tab headers. currentTab records the tab on show so
 * that repeated clicks on it are ignored. The static launch methods hand a ShelfOpenTask or
 * BookOpenTask to TaskRunner with the source activity and book id.
 */
package com.norveza.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

public class BookDetailsActivity extends ActivityGroup implements View.OnClickListener {
	// 两个Tab对应的Activity
	private Class<?>[] tabActivities = { BookCoverActivity.class,
			BookCatalogActivity.class };
	// 两个Tab ID
	private final int tabCover = 0;
	/**
	 * Tab ids are indexes into tabActivities, so they must follow that array's order: 0 is
	 * BookCoverActivity and 1 is BookCatalogActivity.
	 */
	private final int tabCatalog = 1;
	// 当前Tab选中标志
	private int currentTab = -1;
	// Activity排版Layout
	private LinearLayout tabContainer;
	// 标题栏
	private CommonTitle title;

	/**
	 * 根据Tab ID切換显示各个子Activity
	 * 
	 * @param whichPage
	 *            :Tab ID
	 */
	private void showTab(int whichPage) {
		// whichPage + 1 > length is the same as whichPage >= length, so with two tabs only 0 and 1
		// pass.
		if (whichPage < 0 || whichPage + 1 > tabActivities.length) {
			Logger.e(BookDetailsActivity.class.getSimpleName(),
					"error params: whichPage=" + whichPage
							+ ", but classes.length=" + tabActivities.length);
			return;
		}
		// 初始化ActivityGroup布局
		if (tabContainer == null) {
			// Looked up on the first call. onCreate runs setContentView before its first showTab,
			// so the layout is in place by then.
			tabContainer = (LinearLayout) findViewById(R.id.bookdetails_act_container);
		}
		// 启动子Activity
		Intent intent = new Intent(this, tabActivities[whichPage]);
		intent.putExtra("bookId", getIntent().getStringExtra("bookId"));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			// Each tab gets its own id, "BookDetails0" or "BookDetails1", so returning to a tab
			// starts it under the same id. With FLAG_ACTIVITY_SINGLE_TOP the manager can reuse
			// that running child instead of creating a new one.
			Window w = getLocalActivityManager().startActivity(
					"BookDetails" + whichPage, intent);
			View activityView = w.getDecorView();
			// 移除当前Activity
			View currentView = tabContainer.getChildAt(0);
			if (currentView != null) {
				currentView.clearFocus();
			}
			tabContainer.removeAllViews();
			tabContainer.removeView(activityView);
			// 增加当前Activity
			tabContainer.addView(activityView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, all child activities are destroyed and the tab is started once more
			// with FLAG_ACTIVITY_CLEAR_TOP. An exception thrown by this retry is not caught and
			// propagates out of showTab.
			getLocalActivityManager().removeAllActivities();
			Intent retryIntent = new Intent(this, tabActivities[whichPage]);
			retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			retryIntent.putExtra("bookId", getIntent().getStringExtra("bookId"));
			Window w = getLocalActivityManager().startActivity(
					"BookDetails" + whichPage, retryIntent);
			View activityView = w.getDecorView();
			tabContainer.removeAllViews();
			tabContainer.addView(activityView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}

		// 切換Tab选项卡标题显示
		TextView tv_cover = (TextView) findViewById(R.id.bookdetails_tab_cover_tv);
		TextView tv_catalog = (TextView) findViewById(R.id.bookdetails_tab_catalog_tv);
		// The headers are repainted after the child is shown. The selected tab gets the _f color,
		// icon and tab background; the other gets the _n color and icon on a transparent
		// background.
		if (whichPage == tabCover) {
			//章节选项可点击
			tv_cover.setTextColor(getResources().getColor(
					R.color.bookditails_tab_text_f));
			tv_cover.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_bookditeails_table_cover_f, 0, 0, 0);
			tv_catalog.setTextColor(getResources().getColor(
					R.color.bookditails_tab_text_n));
			tv_catalog.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_bookditeails_table_catalog_n, 0, 0, 0);

			findViewById(R.id.bookdetails_tab_cover)
					.setBackgroundResource(R.drawable.bg_bookdetails_tab_f);
			findViewById(R.id.bookdetails_tab_catalog)
					.setBackgroundColor(Color.TRANSPARENT);
		} else if (whichPage == tabCatalog) {
			//介绍选项可点击
			tv_cover.setTextColor(getResources().getColor(
					R.color.bookditails_tab_text_n));
			tv_cover.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_bookditeails_table_cover_n, 0, 0, 0);
			tv_catalog.setTextColor(getResources().getColor(
					R.color.bookditails_tab_text_f));
			tv_catalog
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_bookditeails_table_catalog_f,
							0, 0, 0);

			findViewById(R.id.bookdetails_tab_cover).setBackgroundColor(
					Color.TRANSPARENT);
			findViewById(R.id.bookdetails_tab_catalog).setBackgroundResource(
					R.drawable.bg_bookdetails_tab_f);
		} else {
			Logger.e("BookDetails", "selectTab() error tab:" + whichPage);
		}
	}

	/***************************************************************************
	 * 跳转
	 * 
	 * @param srcActivity
	 * @param bookId
	 */
	public static void launch(final Activity srcActivity,
			final String bookId) {
		// Passes false as the ShelfOpenTask flag, where launchForced passes true.
		launchWithOption(srcActivity, bookId, false);
	}

	private static void launchWithOption(final Activity srcActivity,
			final String bookId, final boolean isDownLoadVip) {
		com.norveza.common.TaskRunner.run(srcActivity, new ShelfOpenTask(srcActivity,
				bookId, isDownLoadVip));
	}

	public static void launchForced(Activity srcActivity, String bookId) {
		launchWithOption(srcActivity, bookId, true);
	}

	public static void launchDirect(Activity srcActivity, String bookId) {
		// Uses BookOpenTask instead of ShelfOpenTask and takes no flag.
		com.norveza.common.TaskRunner.run(srcActivity, new BookOpenTask(
				srcActivity, bookId));
	}

	/**
	 * 显示作品目录页
	 */
	public final void selectCatalogTab() {
		// Runs showTab even when the catalog is already shown. Unlike a tab click, it logs no
		// analytics event.
		currentTab = tabCatalog;
		showTab(currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.finishActivity(BookDetailsActivity.this);
			break;
		case R.id.bookdetails_tab_cover:
			// Clicks on the tab already shown are ignored, so the child is not started again and
			// the catalog event below is logged only on a real switch.
			if (currentTab != tabCover) {
				currentTab = tabCover;
				showTab(currentTab);
			}
			break;
		case R.id.bookdetails_tab_catalog:
			if (currentTab != tabCatalog) {
				currentTab = tabCatalog;
				showTab(currentTab);
				MobclickAgent.onEvent(NorvezaApplication.getInstance(), "64");
			}
			break;
		case R.id.title_right:
			BookShelfActivity.launch(this);
			MobclickAgent.onEvent(BookDetailsActivity.this, "42");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookdetails);

		title = (CommonTitle) findViewById(R.id.title);
		// Title clicks arrive in onClick, which handles the title_left and title_right ids.
		title.setIconClickListener(this);

		findViewById(R.id.bookdetails_tab_cover).setOnClickListener(this);
		findViewById(R.id.bookdetails_tab_catalog).setOnClickListener(this);

		currentTab = tabCover;

		showTab(currentTab);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first MENU down event starts tracking so the system can deliver onKeyLongPress.
		// Returning true consumes it.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			event.startTracking();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here, and the activity is finished through ActivityNavigator
			// instead of by default back handling.
			ActivityNavigator.finishActivity(BookDetailsActivity.this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Returns the default result even after opening the menu.
		return super.onKeyLongPress(keyCode, event);
	}
}
