/*
 * Adapter for a topic's book list: it reuses BookRowAdapter's rows, and setData replaces the
 * inherited books list with the topic's books.
 */
package com.norveza.activity.adapter;

import android.app.Activity;

import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * 专题书籍列表
 */
public class TopicBookAdapter extends BookRowAdapter {

	public TopicBookAdapter(Activity activity) {
		super(activity, null);
	}

	public void setData(List<BookInfo> books) {
		this.books = books;
	}
}
