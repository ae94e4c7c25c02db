/*
 * Subclass of BookRowAdapter for the ranking detail list; books come only through setBooks.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 排行详情书籍列表
 */
public class RankDetailAdapter extends BookRowAdapter {

	public RankDetailAdapter(Activity activity) {
		super(activity, null);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}
}
