/*
 * ORMLite entity for table book_bag_catalog. Each row links a user id and book id to a chapter's
 * id, name and file name plus the bag file path, through plain getters and setters.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

/**
 * 书包目录实体类
 * 
 */
@DatabaseTable(tableName = "book_bag_catalog")
public class BookBagCatalog extends BaseDbModel{

	/**
	 * Assigned by the database on insert; no accessor exists, so only ORMLite reads or writes it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	
	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "book_id")
	private String bookId;

	/**
	 * An int here, while BookCataLog stores chapter_id as a String.
	 */
	@DatabaseField(columnName = "chapter_id")
	private int chapterId;

	@DatabaseField(columnName = "chapter_name")
	private String chapterName;

	@DatabaseField(columnName = "chapter_file_name")
	private String chapterFileName;
	
	@DatabaseField(columnName = "book_bag_file_path")
	private String bookBagFilePath;
	
	/**
	 * ORMLite builds row objects through this no-argument constructor before filling the fields.
	 */
	public BookBagCatalog() {
	}

	public String getBookBagFilePath() {
		return bookBagFilePath;
	}

	public String getBookId() {
		return bookId;
	}

	public String getChapterFileName() {
		return chapterFileName;
	}
	
	public int getChapterId() {
		return chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getUserId() {
		return userId;
	}

	public void setBookBagFilePath(String bookBagFilePath) {
		this.bookBagFilePath = bookBagFilePath;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterFileName(String chapterFileName) {
		this.chapterFileName = chapterFileName;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
