/*
 * A recommended column: id, title, a color kept as text and its books, all read-only.
 */
package com.norveza.net.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 推荐栏目 */
public class NoticeItem {
	private String columnId;
	private String title;
	private String color;
	private List<BookInfo> books;

	public String getColumnId() {
		return columnId;
	}

	public String getTitle() {
		return title;
	}

	public String getColor() {
		return color;
	}

	public List<BookInfo> getBooks() {
		return books;
	}
}
