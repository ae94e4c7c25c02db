/*
 * Copies each edit into currentKeyword, toggles the clear button and requests suggestions.
 */
package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入变化：有文字时显示清除按钮并请求联想词（程序填入搜索词时除外），清空时关闭联想词弹窗
 */
class SearchResultTextWatcher implements TextWatcher {
	private final BookSearchResultActivity activity;

	SearchResultTextWatcher(BookSearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// currentKeyword is overwritten on every edit, so the other listeners read the latest
		// trimmed text.
		activity.currentKeyword = s.toString().trim();
		activity.clearContainer.setVisibility(activity.currentKeyword.length() == 0 ? View.GONE : View.VISIBLE);
		if (activity.currentKeyword.length() == 0) {
			activity.historyView.dismiss();
		} else if (!activity.isSearching && activity.searchEdit.hasFocus()) {
			activity.controller.request(0, activity.currentKeyword);
		}
	}
}
