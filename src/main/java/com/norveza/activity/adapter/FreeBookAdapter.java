/*
 * Subclass of BookRowAdapter for the free-book list; it adds only a way to swap the list of books
 * in place.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 限免书籍列表
 */
public class FreeBookAdapter extends BookRowAdapter {

	public FreeBookAdapter(Activity activity, List<BookInfo> books) {
		super(activity, books);
	}

	/**
	 * Only swaps the inherited list; rows change on screen once the caller calls
	 * notifyDataSetChanged.
	 */
	public void updateBooks(List<BookInfo> books) {
		this.books = books;
	}
}
