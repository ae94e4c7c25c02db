/*
 * Dropdown of email suffixes that shows each suffix joined to the name the user has typed so far.
 * The text is read from the owning field each time a row is drawn.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 邮箱后缀下拉列表：每行显示已输入的用户名加后缀。
 */
class EmailAdapter extends ArrayAdapter<String> {
	private final EmailAutoCompleteTextView view;

	EmailAdapter(EmailAutoCompleteTextView view, Context context, String[] suffixes) {
		super(context, android.R.layout.simple_dropdown_item_1line, suffixes);
		this.view = view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) super.getView(position, convertView, parent);
		String text = view.getText().toString();
		// Anything from the first "@" onward is dropped, so retyping the domain part never
		// duplicates it; text without "@" is used whole, for example "ab" plus the suffix.
		int index = text.indexOf("@");
		item.setText((index != -1 ? text.substring(0, index) : text) + getItem(position));
		return item;
	}
}
