/*
 * Groups one book's purchased-chapter items with a count; the count is a string from the reply,
 * not derived from the list.
 */
package com.norveza.model.bean;

import java.util.List;

/** 一本书已购章节(history/chapters) */
public class ChapterHistoryResult {
	private List<ChapterHistoryItem> items;
	private String count;

	public List<ChapterHistoryItem> getItems() {
		return items;
	}

	public String getCount() {
		return count;
	}
}
