/*
 * Shows an author's books in the shared BookRowAdapter row; setBooks swaps the list, and the
 * caller must refresh the view.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 作者书籍列表
 */
public class AuthorBookAdapter extends BookRowAdapter {

	public AuthorBookAdapter(Activity activity, List<BookInfo> books) {
		super(activity, books);
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}
}
