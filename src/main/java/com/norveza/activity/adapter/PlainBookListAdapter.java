/*
 * Subclass of BookRowAdapter for a tag's book list; it only adds setData to replace the books.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 标签书籍列表
 */
public class PlainBookListAdapter extends BookRowAdapter {

	public PlainBookListAdapter(Activity activity, List<BookInfo> books) {
		super(activity, books);
	}

	/**
	 * Replaces the inherited list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<BookInfo> books) {
		this.books = books;
	}
}
