/*
 * Carries one page of an author's book list: the BookInfo entries plus the total page count, kept
 * as a string.
 */
package com.norveza.model.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 作者书籍列表(books?list=author) */
public class BookListResult {
	private List<BookInfo> books;
	private String totalPage;

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getTotalPage() {
		return totalPage;
	}
}
