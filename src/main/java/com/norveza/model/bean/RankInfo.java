/*
 * One ranking, also used for the label entries of RankListData: id, name, image URL and its sample
 * books. Unlike the reply-only beans it has setters, so callers can build or change it.
 */
package com.norveza.model.bean;

import com.norveza.database.model.BookInfo;

import java.util.List;

/** 排行榜 */
public class RankInfo {
	private String id;
	private String name;
	private String imageUrl;
	private List<BookInfo> books;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<BookInfo> getBooks() {
		return books;
	}

	public void setBooks(List<BookInfo> books) {
		this.books = books;
	}
}
