/*
 * One purchased chapter: its name, the price paid and the payment time, each kept as an unparsed
 * string.
 */
package com.norveza.model.bean;

/** 已购章节 */
public class ChapterHistoryItem {
	private String chapterName;
	private String price;
	private String payTime;

	public String getChapterName() {
		return chapterName;
	}

	public String getPrice() {
		return price;
	}

	public String getPayTime() {
		return payTime;
	}
}
