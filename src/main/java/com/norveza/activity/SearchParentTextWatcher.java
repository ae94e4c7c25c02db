/*
 * Reacts to each edit of the search field by toggling the clear button and the suggestions.
 */
package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入变化：有文字时显示清除按钮并请求联想词，清空时关闭联想词弹窗
 */
class SearchParentTextWatcher implements TextWatcher {
	private final BookSearchParentActivity activity;
	private final View clearView;

	SearchParentTextWatcher(BookSearchParentActivity activity, View clearView) {
		this.activity = activity;
		this.clearView = clearView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Because of the trim, spaces alone count as empty: the clear button hides and the popup
		// closes.
		String key = s.toString().trim();
		clearView.setVisibility(key.length() == 0 ? View.GONE : View.VISIBLE);
		if (key.length() == 0) {
			activity.historyView.dismiss();
		} else if (activity.searchEdit.hasFocus()) {
			activity.searchLoader.request(0, key);
		}
	}
}
