/*
 * One focus banner item: id, name, image URL and type, with getters and setters so callers can
 * build or change it.
 */
package com.norveza.net.bean;

/** 焦点图 */
public class FocusItem {
	private String id;
	private String name;
	private String imageUrl;
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
