/*
 * Read-only catalog holder: no method here assigns a field, so each stays null or 0 unless it is
 * set from outside.
 */
package com.norveza.reader.bean;

import com.norveza.database.model.BookCataLog;

import java.util.List;

/** 书籍目录(book/catalog) */
public class CatalogData {
	private String bookName;
	private String coverUrl;
	private String bookHideState;
	private int coverHideState;
	private List<BookCataLog> chapters;

	public String getBookName() {
		return bookName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * Returns bookHideState as a raw string; this class does not interpret it.
	 */
	public String getHideFlag() {
		return bookHideState;
	}

	public int getCoverStatus() {
		return coverHideState;
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<BookCataLog> getCatalogList() {
		return chapters;
	}
}
