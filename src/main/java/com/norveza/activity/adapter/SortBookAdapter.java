/*
 * Subclass of BookRowAdapter for a category's book list; setBooks replaces its books.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 分类书籍列表
 */
public class SortBookAdapter extends BookRowAdapter {

	public SortBookAdapter(Activity activity) {
		super(activity, null);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}
}
