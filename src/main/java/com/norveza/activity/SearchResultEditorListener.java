/*
 * Runs the search for any editor action from the keyboard, because actionId is not checked.
 */
package com.norveza.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 输入法的搜索键：搜索输入框中的关键字
 */
class SearchResultEditorListener implements TextView.OnEditorActionListener {
	private final BookSearchResultActivity activity;

	SearchResultEditorListener(BookSearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		activity.doSearch();
		// Returning true marks the action as handled, so the keyboard's default action does not
		// run.
		return true;
	}
}
