/*
 * Names the per-book subfolder that holds a bag's chapter files.
 */
package com.norveza.common;

/**
 * 书包目录结构：BOOKBAG_ROOT/书籍id/CHAPTER_FOLDER/chapterinfo.xml
 */
public class BookBagConfig {
	public static final String CHAPTER_FOLDER = "chapters";
}
