/*
 * Callback that a purchase-history row uses to open a book's purchased chapters, passing the book
 * id and chapter total.
 */
package com.norveza.activity.adapter;

/**
 * 购买历史一行的"已购章节"按钮
 */
public interface ChapterHistoryListener {
	void openChapterHistory(String bookId, String chapterTotal);
}
