/*
 * One favorite entry: type, state, book id, title, author and cover URL, all strings exposed
 * read-only; nothing in the class assigns them.
 */
package com.norveza.model.bean;

/** 收藏项 */
public class FavoritItem {
	private String type;
	private String state;
	private String bookId;
	private String title;
	private String author;
	private String coverUrl;

	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public String getBookId() {
		return bookId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
