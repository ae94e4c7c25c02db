/*
 * Recomputes the remaining-character count after every edit, stores it in remainingCount and shows
 * it in numberText.
 */
package com.norveza.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 反馈内容输入时更新剩余字数(最多250字)
 */
class FeedBackContentWatcher implements TextWatcher {
	private final FeedBackActivity activity;

	FeedBackContentWatcher(FeedBackActivity activity) {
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
		// Example: 240 characters leave 10. The value is not clamped, so 260 characters give -10.
		activity.remainingCount = 250 - s.length();
		activity.numberText.setText(String.valueOf(activity.remainingCount));
	}
}
