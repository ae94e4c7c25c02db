/*
 * ORMLite row for one book on the shelf and the reading position in it. Besides getters and
 * setters, it derives a shelf key from the book type and offers two checks on a whole-book
 * download state. Those states use the numbers listed in DownloadListener. The row id is generated
 * by the database on insert.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

/**
 * 书签：书架上的一本书和读到的位置。
 * bookType: 1/8 网页书源、3 书包、4 本地文件、7 网页地址、9 书城书籍、10 网页书签
 */
@DatabaseTable(tableName = "book_mark")
public class BookMarkInfo extends BaseDbModel {

	/**
	 * This id has no getter or setter here, and getUniqueKey does not use it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;

	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "book_id")
	private String bookId;

	@DatabaseField(columnName = "source_id")
	private String sourceId;

	@DatabaseField(columnName = "book_name")
	private String bookName;

	/**
	 * Chooses how getUniqueKey is built: type 4 uses filePath alone, and every other type combines
	 * source, book and type.
	 */
	@DatabaseField(columnName = "book_type")
	private int bookType;

	@DatabaseField(columnName = "book_cover_img_url")
	private String bookCoverImgUrl;

	@DatabaseField(columnName = "chapter_id")
	private String chapterId;

	@DatabaseField(columnName = "chapter_name")
	private String chapterName;

	/**
	 * Part of the shelf key only when bookType is 4.
	 */
	@DatabaseField(columnName = "file_path")
	private String filePath;

	@DatabaseField(columnName = "pay_mode")
	private String payMode;

	/** 读到的位置(字节) */
	@DatabaseField(columnName = "book_read_byte")
	private long bookReadByte;

	/** 阅读进度 0-100 */
	@DatabaseField(columnName = "percent")
	private float percent;

	/**
	 * Stored alongside book_read_byte. This class never derives percent from the two; percent is
	 * set on its own.
	 */
	@DatabaseField(columnName = "book_total_byte")
	private long bookTotalByte;

	/** 大于0: 有新章节 */
	@DatabaseField(columnName = "update_flag")
	private int updateFlag;

	@DatabaseField(columnName = "delete_flag")
	private int deleteFlag;

	@DatabaseField(columnName = "download_flag")
	private int downloadFlag;

	@DatabaseField(columnName = "down_count")
	private int downCount;

	@DatabaseField(columnName = "total_chapter")
	private int totalChapter;

	/** 书架上区分书籍：本地文件按路径，其余按书源、书籍和类型 */
	public String getUniqueKey() {
		// For example, sourceId "s1", bookId "b9" and type 3 give "s1_b9_3". The same ids with
		// type 9 give a different key, and a type-4 book gives its path. A null sourceId or bookId
		// appears in the key as "null".
		return bookType == 4 ? filePath : sourceId + "_" + bookId + "_" + bookType;
	}

	/** 整本书的下载状态(5 为已完成)说明还要下载 */
	public boolean isNeedDown(int downloadState) {
		// Only the passed state is read, not this row's fields. Every state except 5, including
		// waiting 0 and failures below 0, counts as still to download.
		return downloadState != 5;
	}

	/** 换网络时要重新开始的下载：未完成且没在下载或解压中 */
	public boolean isNeedDownChangeNet(int downloadState) {
		// Excludes 1 (downloading) and 3 (unzipping), so 0, 2, 4 and negative states give true.
		// For example, state 2 gives true, 3 gives false and 5 gives false.
		return isNeedDown(downloadState) && downloadState != 1 && downloadState != 3;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getBookCoverImgUrl() {
		return bookCoverImgUrl;
	}

	public void setBookCoverImgUrl(String bookCoverImgUrl) {
		this.bookCoverImgUrl = bookCoverImgUrl;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public long getBookReadByte() {
		return bookReadByte;
	}

	public void setBookReadByte(long bookReadByte) {
		this.bookReadByte = bookReadByte;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public long getBookTotalByte() {
		return bookTotalByte;
	}

	public void setBookTotalByte(long bookTotalByte) {
		this.bookTotalByte = bookTotalByte;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public int getTotalChapter() {
		return totalChapter;
	}

	public void setTotalChapter(int totalChapter) {
		this.totalChapter = totalChapter;
	}

	@Override
	public String toString() {
		// Leaves out byte counts and flags. The percent is printed as stored, on the 0 to 100
		// scale.
		return "BookMarkInfo[" + userId + ", " + bookId + ", " + sourceId + ", " + bookName + ", type " + bookType
				+ ", " + chapterId + " " + chapterName + ", " + filePath + ", " + percent + "%]";
	}
}
