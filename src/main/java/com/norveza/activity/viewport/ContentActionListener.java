/*
 * Page and chapter actions that the reader activity implements for the content views.
 */
package com.norveza.activity.viewport;

/**
 * 书页内容相关的操作，由阅读页实现
 */
public interface ContentActionListener {

	void previousPage();

	void nextPage();

	void goNextChapter();

	int getPageIndex();

	void refreshPage();

	boolean isMenuShowing();

	int getEngineMode();

	void openWebPage();
}
