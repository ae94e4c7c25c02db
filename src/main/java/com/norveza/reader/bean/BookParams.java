/*
 * Serializable value object with no logic, only getters and setters. It carries a book's identity,
 * file path, source, payment details and current chapter. Every field starts as null or 0 until a
 * setter is called.
 */
package com.norveza.reader.bean;

import java.io.Serializable;

/**
 * 阅读器打开的书（Intent 附加数据 "params"），也用作本地书的章节项（章节名、偏移量、页数）
 */
public class BookParams implements Serializable {

	/**
	 * Fixed serialVersionUID, so Java deserialization accepts data written by a class with the
	 * same id even after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String bookId;
	private String bookName;
	/**
	 * Held as a plain int; this class attaches no meaning to its values.
	 */
	private int bookType;
	private String filePath;
	private String sourceId;
	private String sourceType;
	/**
	 * Stored as text here, whereas BuyRequest holds the pay mode as an int.
	 */
	private String payMode;
	/**
	 * Price is kept as a string and never parsed in this class.
	 */
	private String price;
	private String payTitle;
	/**
	 * Chapter id and name identify the position within the book; for a local book's chapter item,
	 * the name is used together with offset and pageCount.
	 */
	private String chapterId;
	private String chapterName;
	/** 本地书为字符偏移量 */
	private int offset;
	/**
	 * Number of pages for a chapter item; it stays 0 if never set.
	 */
	private int pageCount;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getBookId() { return bookId; }
	public void setBookId(String bookId) { this.bookId = bookId; }
	public String getBookName() { return bookName; }
	public void setBookName(String bookName) { this.bookName = bookName; }
	public int getBookType() { return bookType; }
	public void setBookType(int bookType) { this.bookType = bookType; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public String getSourceType() { return sourceType; }
	public void setSourceType(String sourceType) { this.sourceType = sourceType; }
	public String getPayMode() { return payMode; }
	public void setPayMode(String payMode) { this.payMode = payMode; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getPayTitle() { return payTitle; }
	public void setPayTitle(String payTitle) { this.payTitle = payTitle; }
	public String getChapterId() { return chapterId; }
	public void setChapterId(String chapterId) { this.chapterId = chapterId; }
	public String getChapterName() { return chapterName; }
	public void setChapterName(String chapterName) { this.chapterName = chapterName; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
	public int getPageCount() { return pageCount; }
	public void setPageCount(int pageCount) { this.pageCount = pageCount; }
}
