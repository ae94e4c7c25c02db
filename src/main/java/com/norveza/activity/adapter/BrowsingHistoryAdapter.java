/*
 * Lists recently browsed books in Android's two-line row layout, with the book name above the
 * author name; setBooks replaces the list and redraws at once.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 最近浏览：书名与作者
 */
public class BrowsingHistoryAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Null until setBooks; getCount then reports zero rows, so getItem and getView are not asked
	 * for any position.
	 */
	private List<BookInfo> books;

	public BrowsingHistoryAdapter(Context context) {
		this.context = context;
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; the parent is passed with attach false,
			// so the row gets layout params and is not attached here.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BookInfo book = books.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(book.getBookName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(book.getBookAuthorName());
		return convertView;
	}
}
