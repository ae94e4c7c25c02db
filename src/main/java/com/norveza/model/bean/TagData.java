/*
 * A book tag as an id and name pair, read-only.
 */
package com.norveza.model.bean;

/** 书籍标签 */
public class TagData {
	private String tagId;
	private String tagName;

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}
}
