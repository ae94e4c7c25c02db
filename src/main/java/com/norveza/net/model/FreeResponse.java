/*
 * One page of free books with the total count as a string; getBookList reads books.
 */
package com.norveza.net.model;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 限免书籍列表(books?list=free) */
public class FreeResponse {
	private List<BookInfo> books;
	private String totalCount;

	public List<BookInfo> getBookList() {
		return books;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
