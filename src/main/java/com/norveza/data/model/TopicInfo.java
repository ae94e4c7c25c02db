/*
 * A topic listing reply holding the topic's books and its intro text, read through getters only.
 */
package com.norveza.data.model;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 专题书籍列表(books?list=topic) */
public class TopicInfo {
	private List<BookInfo> books;
	private String intro;

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getIntro() {
		return intro;
	}
}
