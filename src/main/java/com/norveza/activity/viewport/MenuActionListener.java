/*
 * Callbacks the reading menu uses to act on the reading page and to query it. The menu opens the
 * catalog, shelf, cover and chapter source through them, and reads the book, brightness, progress
 * and layout values it shows.
 */
package com.norveza.activity.viewport;

import android.view.View;

/**
 * 阅读菜单的回调，由阅读页实现
 */
public interface MenuActionListener {

	void goBack();

	void hideMenu();

	void openCatalog();

	void openShelf();

	void openCover();

	void openChapterSource();

	/** 书籍类型 1,2,3,5,6,7,8 */
	int getBookType();

	String getBookId();

	/** 亮度 0..100 */
	int getBrightness();

	/** 书页 View，其布局参数为 RelativeLayout.LayoutParams */
	View getContentView();

	/** 阅读进度 0..1 */
	float getReadProgress();

	int getStatusBarHeight();

	boolean isChapterAnalyzing();

	void onMoreSettingsOpened();
}
