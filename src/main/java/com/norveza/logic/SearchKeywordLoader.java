/*
 * Adds nothing to SearchResultController; it only names that controller's behaviour for keyword
 * suggestions.
 */
package com.norveza.logic;

import android.content.Context;

import com.norveza.controller.SearchResultController;

/** 搜索页的联想词: request(0, keyword) -> List<SearchKeywordItem> */
public class SearchKeywordLoader extends SearchResultController {

	public SearchKeywordLoader(Context context) {
		super(context);
	}
}
