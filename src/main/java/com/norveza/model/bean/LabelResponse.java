/*
 * One page of books for a tag, with the total count kept as a string rather than a number.
 */
package com.norveza.model.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 标签书籍列表(books?list=tag) */
public class LabelResponse {
	private List<BookInfo> books;
	private String totalCount;

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
