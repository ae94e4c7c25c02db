/*
 * Read-only holder of one search suggestion word, read through getKeyword.
 */
package com.norveza.logic.bean;

/** 搜索联想词 */
public class SearchKeywordItem {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}
}
