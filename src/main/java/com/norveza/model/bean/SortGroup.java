/*
 * A named category group with an image URL; its books list holds SortBook categories, each an id
 * and name, and every field is settable.
 */
package com.norveza.model.bean;

import java.util.List;

/** 分类组(categories) */
public class SortGroup {
	private String name;
	private String imageUrl;
	private List<SortBook> books;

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

	public List<SortBook> getBooks() {
		return books;
	}

	public void setBooks(List<SortBook> books) {
		this.books = books;
	}
}
