/*
 * Touches outside the search box close the suggestions, undim the background and hide the
 * keyboard.
 */
package com.norveza.activity;

import android.view.MotionEvent;
import android.view.View;

import com.norveza.common.utils.CommonUtils;

/**
 * 点击搜索框以外：关闭联想词弹窗、暗背景和键盘
 */
class SearchResultTouchListener implements View.OnTouchListener {
	private final BookSearchResultActivity activity;

	SearchResultTouchListener(BookSearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.historyView.dismiss();
		activity.setBackgroundVisible(false);
		CommonUtils.hideSoftInput(activity);
		// Returning false lets the touched view still handle the event.
		return false;
	}
}
