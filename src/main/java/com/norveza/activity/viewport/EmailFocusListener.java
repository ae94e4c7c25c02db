/*
 * Focus listener for the email field: losing focus closes the suffix dropdown, and gaining focus
 * with text present filters again to bring it back.
 */
package com.norveza.activity.viewport;

import android.view.View;

/**
 * 获得焦点且已有输入时重新显示邮箱后缀；失去焦点时收起下拉列表。
 */
class EmailFocusListener implements View.OnFocusChangeListener {
	private final EmailAutoCompleteTextView view;

	EmailFocusListener(EmailAutoCompleteTextView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			view.dismissDropDown();
		} else if (view.getText().length() > 0) {
			// Empty text is skipped, so an empty field shows no dropdown when focused.
			view.performFiltering(view.getText(), 0);
		}
	}
}
