/*
 * Wraps a book list; the getter is named getBookList though the field is books.
 */
package com.norveza.model.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 排行书籍全表(books?list=rank) */
public class SearchResponse {
	private List<BookInfo> books;

	public List<BookInfo> getBookList() {
		return books;
	}
}
