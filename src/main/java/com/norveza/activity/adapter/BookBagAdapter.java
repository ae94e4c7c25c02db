/*
 * Lists the book bag in Android's two-line row layout, with each item's book name above its
 * chapter name. The list is held by reference, so changes made by the activity appear once it
 * calls notifyDataSetChanged.
 */
package com.norveza.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.activity.BookBagItem;
import com.norveza.activity.MyBookBagActivity;

import java.util.List;

/**
 * 我的书包：书名与第一章章名
 */
public class BookBagAdapter extends BaseAdapter {
	private final MyBookBagActivity activity;
	/**
	 * Must not be null, because getCount reads its size directly.
	 */
	private final List<BookBagItem> items;

	public BookBagAdapter(MyBookBagActivity activity, List<BookBagItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id does not follow an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row already holds both text views, so it is only refilled, not inflated
			// again.
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BookBagItem item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.bookName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.chapterName);
		return convertView;
	}
}
