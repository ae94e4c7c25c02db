/*
 * One page of a rank list's books, with the total count kept as a string.
 */
package com.norveza.model.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 排行榜书籍列表(books?list=rank) */
public class RankDetailData {
	private List<BookInfo> books;
	private String totalCount;

	public List<BookInfo> getBooks() {
		return books;
	}

	public String getTotalCount() {
		return totalCount;
	}
}
