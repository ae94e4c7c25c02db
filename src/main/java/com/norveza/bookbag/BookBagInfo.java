/*
 * Holds the id of one book bag, taken from its folder name.
 */
package com.norveza.bookbag;

/**
 * 一个书包：目录名即书籍id
 */
public class BookBagInfo {
	private final String id;

	public BookBagInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
