/*
 * A plain mutable record filled by chapter parsing; the loader later turns filePath into a full
 * path.
 */
package com.norveza.activity;

/** 书包中的一章(列表中每个书包显示它的第一章) */
public class BookBagItem {
	public String bookId;
	public String chapterId;
	public String chapterName;
	public String bookName;
	public String filePath;
}
