/*
 * ORMLite entity for table book_catalog holding one chapter entry per row. A row carries owner and
 * book ids, chapter id, name, price and word count, content and source URLs, volume and source
 * ids, an ordering number, and int states for chapter, pay mode, payment and download. Public int
 * constants name the state values, and getters and setters store values unchanged.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

/**
 * 书籍目录实体类
 * 
 */
@DatabaseTable(tableName = "book_catalog")
public class BookCataLog extends BaseDbModel{

	/**
	 * Database-generated key with no accessor.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "book_id")
	private String bookId;

	/**
	 * Kept as a String, unlike the int chapter_id in BookBagCatalog.
	 */
	@DatabaseField(columnName = "chapter_id")
	private String chapterId;

	@DatabaseField(columnName = "chapter_word_count")
	private long chapterWordCount;

	/**
	 * Price is text while word count is a long; no parsing happens in this class.
	 */
	@DatabaseField(columnName = "chapter_price")
	private String chapterPrice;

	/**
	 * Unset int fields default to 0, which matches BOOK_FREE, UN_DOWN, NO_PAY and UN_IS_CHATPTER,
	 * so a new object reads as those values until set; BookInfo uses -1 for unset values instead.
	 */
	@DatabaseField(columnName = "chapter_state")
	private int chapterState;

	@DatabaseField(columnName = "chapter_name")
	private String chapterName;

	@DatabaseField(columnName = "chapter_content_url")
	private String chapterContentUrl;

	@DatabaseField(columnName = "pay_mode")
	private int payMode;

	@DatabaseField(columnName = "pay_state")
	private int payState;

	@DatabaseField(columnName = "download_state")
	private int downloadState;
	
	@DatabaseField(columnName = "chapter_source_url")
	private String chapterSourceUrl;
	
	@DatabaseField(columnName = "volume_id")
    private String volumeId;
	
	@DatabaseField(columnName = "source_id")
	private String sourceId;

    // 序号
	@DatabaseField(columnName = "oid")
	private int oId;
	
	// 无
	public static final int BOOK_FREE = 0;

	// 整本购买
	public static final int BOOK_ALL_BUY = 1;

	// 按章购买
	public static final int BOOK_CHAPTER_BUY = 2;

	// 未下载
	public static final int UN_DOWN = 0;

	// 已经下载
	public static final int HAS_DOWN = 1;

	// 未付费
	public static final int NO_PAY = 0;

	// 已付费
	public static final int HAS_PAY = 1;

	// 是章节
	public static final int IS_CHATPTER = 1;

	// 不是章节
	public static final int UN_IS_CHATPTER = 0;

	/**
	 * No-argument constructor that ORMLite uses to create each row object.
	 */
	public BookCataLog() {
	}

	public String getBookId() {
		return bookId;
	}

	public String getChapterContentUrl() {
		return chapterContentUrl;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getChapterPrice() {
		return chapterPrice;
	}

	public String getChapterSourceUrl() {
		return chapterSourceUrl;
	}

	public int getChapterState() {
		return chapterState;
	}

	public long getChapterWordCount() {
		return chapterWordCount;
	}

	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * Getter and setter use OId, matching the field oId stored in column oid.
	 */
	public int getOId() {
		return oId;
	}

	public int getPayMode() {
		return payMode;
	}

	public int getPayState() {
		return payState;
	}

	public String getSourceId() {
		return sourceId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getVolumeId() {
		return volumeId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterContentUrl(String chapterContentUrl) {
		this.chapterContentUrl = chapterContentUrl;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setChapterPrice(String chapterPrice) {
		this.chapterPrice = chapterPrice;
	}

	public void setChapterSourceUrl(String chapterSourceUrl) {
		this.chapterSourceUrl = chapterSourceUrl;
	}

	public void setChapterState(int chapterState) {
		this.chapterState = chapterState;
	}

	public void setChapterWordCount(long chapterWordCount) {
		this.chapterWordCount = chapterWordCount;
	}

	/**
	 * Any int is accepted; values other than UN_DOWN and HAS_DOWN are stored unchanged.
	 */
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setOId(int oId) {
		this.oId = oId;
	}

	/**
	 * No check against the pay-mode constants happens here; any int is written to pay_mode as
	 * given.
	 */
	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public void setPayState(int payState) {
		this.payState = payState;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

}
