/*
 * Mutable holder for the details of one purchase. It is filled through setters and read back
 * through the getters, and toString prints every field.
 */
package com.norveza.reader.bean;

/**
 * 购买请求：BuyTask 对话框显示并提交的内容
 */
public class BuyRequest {

	private String userId;
	private String bookId;
	private String bookName;
	private String chapterName;
	/** 计费方式：书籍页 1 全本；阅读页 2 按章，3 全本 */
	private int payMode;
	/**
	 * Kept as a string and passed through unparsed.
	 */
	private String price;
	/** 购买内容，例如 "全本" 或章节名 */
	private String title;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getBookId() { return bookId; }
	public void setBookId(String bookId) { this.bookId = bookId; }
	public String getBookName() { return bookName; }
	public void setBookName(String bookName) { this.bookName = bookName; }
	public String getChapterName() { return chapterName; }
	public void setChapterName(String chapterName) { this.chapterName = chapterName; }
	public int getPayMode() { return payMode; }
	public void setPayMode(int payMode) { this.payMode = payMode; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	@Override
	public String toString() {
		// Prints every field, including userId, so any log of this value carries the user's id.
		return "BuyRequest [userId=" + userId + ", bookId=" + bookId + ", bookName=" + bookName + ", chapterName="
				+ chapterName + ", payMode=" + payMode + ", price=" + price + ", title=" + title + "]";
	}
}
