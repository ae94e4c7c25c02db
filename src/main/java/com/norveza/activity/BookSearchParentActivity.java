/*
 * Hosts the search entry screen: a search box with a history popup, a four-page ViewPager of
 * keyword tabs, and an offer-wall icon in the title bar. onCreate creates the keyword and
 * offer-wall loaders with this activity as their shared callback, then queues message 0 on
 * SearchParentHandler. onEvent tells the loaders' results apart by payload type and queues message
 * 1 or 2. A search launches BookSearchResultActivity with request code 1 and saves the keyword to
 * history, and onActivityResult empties the box afterwards. isAnimating blocks a second hide
 * animation until resetAnimating clears it.
 */
package com.norveza.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.adapter.BookSearchParentAdapter;
import com.norveza.activity.viewport.BookSearchTabSlidingView;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.SearchHistoryPopup;
import com.norveza.callback.DataCallback;
import com.norveza.common.GuideType;
import com.norveza.cont2.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BookSearchParentActivity extends FragmentActivityBase implements
		View.OnClickListener, DataCallback {

	/**
	 * Number of pager pages and tabs. It sets both the pager's offscreen limit and the tab
	 * listener loop in initViews, so changing it changes both.
	 */
	private final int pageCount = 4;
	String keyword;
	EditText searchEdit;
	com.norveza.logic.SearchKeywordLoader searchLoader;
	int currentTab;
	ImageView clearButton;
	View backgroundView;
	View searchContentView;
	ViewPager contentPager;
	RelativeLayout searchBox;
	SearchHistoryPopup historyView;
	BookSearchTabSlidingView tabView;
	BookSearchParentAdapter pagerAdapter;
	com.norveza.logic.OfferWallDateLoader tipLoader;
	String updateDate;
	List<com.norveza.logic.bean.SearchKeywordItem> results;

	CommonTitle titleBar;
	View superView;

	private PopupWindow helpPopup;

	public BookSearchParentActivity() {
		keyword = "";
		searchEdit = null;
		currentTab = 0;
		updateDate = "";
	}

	/**
	 * The second argument is the pager's smooth-scroll flag. Only the non-animated path selects
	 * the tab directly, which setup uses once with currentTab.
	 */
	private void switchTab(int pos, boolean isSelect) {
		contentPager.setCurrentItem(pos, isSelect);
		if (!isSelect) {
			tabView.selectTab(pos);
		}
	}

	/**
	 * Static, so the activity is passed in explicitly. It expects tipLoader to exist already, as
	 * onCreate arranges, because the offer-wall branch calls its load.
	 */
	static void initViews(BookSearchParentActivity activity) {
		activity.searchContentView = activity.findViewById(R.id.searchinto_content);
		activity.searchEdit = (EditText) activity.findViewById(R.id.edit_searchbox);
		activity.searchBox = (RelativeLayout) activity.findViewById(R.id.rl_search_box);
		activity.clearButton = (ImageView) activity.findViewById(R.id.bt_clear_searchbar);
		activity.tabView = (BookSearchTabSlidingView) activity.findViewById(R.id.slidingview_top_view);
		activity.contentPager = (ViewPager) activity.findViewById(R.id.search_content_viewpaper);
		// Setting the offscreen limit to pageCount keeps every tab page alive while the user
		// swipes between them.
		activity.contentPager.setOffscreenPageLimit(activity.pageCount);
		activity.backgroundView = activity.findViewById(R.id.search_background);
		activity.superView = activity.findViewById(R.id.superView);
		activity.pagerAdapter = new BookSearchParentAdapter(activity.getSupportFragmentManager());
		activity.contentPager.setAdapter(activity.pagerAdapter);
		activity.tabView.setViewPager(activity.contentPager);
		activity.switchTab(activity.currentTab, false);
		activity.titleBar = (CommonTitle) activity.findViewById(R.id.title);
		activity.titleBar.setIconClickListener(activity);
		activity.titleBar.setRightIconVisible(false);
		activity.historyView = new SearchHistoryPopup(activity);
		activity.searchEdit.setOnClickListener(new SearchParentEditClickListener(activity));
		View clearView = activity.findViewById(R.id.clear_search_content);
		activity.searchEdit.addTextChangedListener(new SearchParentTextWatcher(activity, clearView));
		// Each of the pageCount tabs reports clicks to onClick, which maps the tab ids to pages 0
		// to 3.
		for (int i = 0; i < activity.pageCount; i++) {
			activity.tabView.setTabClickListener(i, activity);
		}
		activity.superView.setOnTouchListener(new SearchParentTouchListener(activity));
		activity.clearButton.setOnClickListener(activity);
		activity.findViewById(R.id.search_magnifyng).setOnClickListener(activity);
		activity.searchEdit.setOnEditorActionListener(activity.editorActionListener);
		if (com.norveza.common.FeatureUtils.isOfferWallEnabled(activity)) {
			activity.titleBar.setRightIconVisible(true);
			activity.titleBar.setIconClickListener(activity);
			activity.tipLoader.load();
		} else {
			activity.titleBar.setRightIconVisible(false);
		}
	}

	// 服务端日期比本地保存的更新时，标记有新内容并保存该日期
	static void checkOfferWallUpdate(BookSearchParentActivity activity) {
		// Compares the values as strings. A value missing from "config" defaults to "", so the
		// first non-empty server value is always greater and marks an update. The newer value is
		// then saved so the same value does not mark an update again.
		if (activity.updateDate.compareTo(activity.getSharedPreferences("config", 0).getString(
				"ofwUpdateDate", "")) > 0) {
			com.norveza.common.FeatureUtils.setOfferWallUpdate(activity, true);
			String date = activity.updateDate;
			SharedPreferences.Editor editor = activity.getSharedPreferences("config", 0).edit();
			editor.putString("ofwUpdateDate", date);
			editor.commit();
		}
		// The red icon follows the stored flag, not just this comparison, so a flag set earlier
		// also shows it.
		if (com.norveza.common.FeatureUtils.hasOfferWallUpdate(activity)) {
			activity.titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_red_selector);
		}
	}

	final void doSearch() {
		// Reads the box by id rather than through searchEdit. Blank or whitespace-only text only
		// shows a toast.
		String key = ((EditText) findViewById(R.id.edit_searchbox)).getText().toString();

		if (key == null || key.trim().length() == 0) {
			com.norveza.common.utils.ToastUtil.show(this, "请输入关键字");
			return;
		}

		if (historyView != null) {
			historyView.dismiss();
		}

		Intent searchIntent = new Intent(this, BookSearchResultActivity.class);
		searchIntent.putExtra("keyword", key);
		// Request code 1 lets onActivityResult clear the box when the result screen closes. The
		// keyword is saved to history after the launch.
		ActivityNavigator.startForResult(searchIntent, 1, this);

		com.norveza.database.dao.impl.SearchHistoryDao.getInstance().saveKeyword(key);
		historyView.dismiss();

		MobclickAgent.onEvent(this, "22");

		return;
	}

	static void resetAnimating(BookSearchParentActivity activity) {
		activity.isAnimating = false;
	}

	private Handler handler = new SearchParentHandler(this);

	TextView.OnEditorActionListener editorActionListener = new SearchParentEditorListener(this);

	/**
	 * Both loaders report here with action -1. A String payload is the offer-wall update value and
	 * queues message 2; any other non-null payload is taken as the keyword list and queues message
	 * 1. Null data is ignored.
	 */
	@Override
	public void onEvent(int actionId, Object data) {
		switch (actionId) {
		case -1:
			if (data != null) {
				if (data instanceof String) {
					updateDate = (String) data;
					handler.sendEmptyMessage(2);
					break;
				}
				results = (List<com.norveza.logic.bean.SearchKeywordItem>) data;
				handler.sendEmptyMessage(1);
			}
			break;
		}
	}

	/**
	 * Unlike doSearch, this makes no blank check. The cursor goes to the trimmed length, so for
	 * "abc " it lands after "c", before the trailing space.
	 */
	public final void search(String key) {
		searchEdit.setText(key);
		searchEdit.setSelection(key.trim().length());
		if (historyView != null) {
			historyView.dismiss();
		}

		Intent searchIntent = new Intent(this, BookSearchResultActivity.class);
		searchIntent.putExtra("keyword", key);
		ActivityNavigator.startForResult(searchIntent, 1, this);

		com.norveza.database.dao.impl.SearchHistoryDao.getInstance().saveKeyword(key);
	}

	public final void setBackgroundVisible(boolean isVisible) {
		if (isVisible) {
			backgroundView.setVisibility(View.VISIBLE);
		} else {
			backgroundView.setVisibility(View.GONE);
		}
	}

	boolean isAnimating = false;
	boolean enabled = true;

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns false while an earlier hide is still marked as running; isAnimating is set here and
	 * cleared only through resetAnimating. The current height and layout params are captured now
	 * and handed to the thread.
	 */
	public final boolean startHideAnimation() {
		if (isAnimating) {
			return false;
		}
		isAnimating = true;
		int height = searchContentView.getHeight();
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) searchContentView
				.getLayoutParams();

		new HideAnimationThread(this, layoutparams, height).start();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, emptying the box and closing the history popup whenever the
		// result screen returns.
		super.onActivityResult(requestCode, resultCode, data);
		if (searchEdit != null) {
			searchEdit.setText("");
		}
		if (historyView != null) {
			historyView.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			BookShelfActivity.launch(this.getParent());
			MobclickAgent.onEvent(this, "186");
			break;
		case R.id.search_magnifyng:
			doSearch();
			break;
		case R.id.bt_clear_searchbar: // 删除搜索框内容
			searchEdit.setText("");
			break;
		case R.id.title_right:
			com.norveza.common.HelpGuideManager helpDisplayController = com.norveza.common.HelpGuideManager.getInstance();
			// The offer-wall screen opens only when isShowing returns false for the search help
			// key, and it is launched from the parent activity.
			boolean hasTipShowed = helpDisplayController
					.isShowing(com.norveza.database.dao.impl.ConfigKey.view_help_shenma_search);
			if (!hasTipShowed) {
				Intent it = new Intent(this.getParent(), OfferWallTopActivity.class);
				ActivityNavigator.startActivity(it, this.getParent());
				MobclickAgent.onEvent(this, "187");
			}
			break;
		case R.id.sliding_tvhotlist:
			switchTab(0, true);
			break;
		case R.id.sliding_tvman:
			switchTab(1, true);
			break;
		case R.id.sliding_tvwoman:
			switchTab(2, true);
			break;
		case R.id.sliding_tvall:
			switchTab(3, true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_booksearchparent);
		searchLoader = new com.norveza.logic.SearchKeywordLoader(this);
		searchLoader.setCallback(this);

		tipLoader = new com.norveza.logic.OfferWallDateLoader(this);
		tipLoader.setCallback(this);

		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so this screen neither consumes nor handles
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Resets the icon to the plain one when no update flag is stored; the red variant is set
		// in checkOfferWallUpdate.
		boolean hasOfferWallUpdate = com.norveza.common.FeatureUtils.hasOfferWallUpdate(this);
		if (!hasOfferWallUpdate && titleBar != null) {
			titleBar.setRightIconResource(R.drawable.bg_icon_offerwall_selector);
		}
		if (historyView != null) {
			historyView.dismiss();
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On each focus change, if no help popup is showing, HelpGuideManager is asked to show the
		// search guide anchored to the root view. Whatever it returns becomes helpPopup.
		boolean isShowing = helpPopup != null && helpPopup.isShowing();
		if (!isShowing) {
			View anchor = findViewById(R.id.book_search_root);
			com.norveza.common.HelpGuideManager helpDisplayController = com.norveza.common.HelpGuideManager
					.getInstance();
			com.norveza.database.dao.impl.ConfigKey helpType = com.norveza.database.dao.impl.ConfigKey.view_help_shenma_search;
			GuideType layoutType = GuideType.layout;
			int layoutResId = R.layout.view_help_shenma_search;
			helpPopup = helpDisplayController.showGuide(this, helpType, layoutType,
					anchor, layoutResId);
		}
	}
}
