/*
 * Holds a category listing's books and its total count, the count kept as a string, read through
 * getters only.
 */
package com.norveza.data.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 分类书籍列表(books?list=category) */
public class SortResult {
	private List<BookInfo> books;
	private String totalCount;

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
