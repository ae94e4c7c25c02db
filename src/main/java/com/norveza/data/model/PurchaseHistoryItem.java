/*
 * One purchased book entry whose counts, price, time and state flags are all kept as strings with
 * getters only, so callers must parse any numbers or dates themselves.
 */
package com.norveza.data.model;

/** 已购书籍项 */
public class PurchaseHistoryItem {
	private String bookId;
	private String bookName;
	private String hideState;
	private String coverState;
	private String chapterTotal;
	private String price;
	private String payTime;

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getHideState() {
		return hideState;
	}

	public String getCoverState() {
		return coverState;
	}

	public String getChapterTotal() {
		return chapterTotal;
	}

	public String getPrice() {
		return price;
	}

	public String getPayTime() {
		return payTime;
	}
}
