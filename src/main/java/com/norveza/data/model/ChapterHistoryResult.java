package com.norveza.data.model;

import java.util.List;

/** 已购书籍(history/books) */
public class ChapterHistoryResult {
	private List<ChapterHistoryItem> items;
	private String total;

	public List<ChapterHistoryItem> getItems() {
		return items;
	}

	public String getTotal() {
		return total;
	}
}
