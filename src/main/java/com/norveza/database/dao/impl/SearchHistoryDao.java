/*
 * Records searched keywords and finds earlier ones that contain some text. The DAO's id type is
 * String and only the keyword and time are set. Per the save comment, createOrUpdate refreshes the
 * time of a repeated keyword instead of adding a second row.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * search_history 表：搜索过的关键字
 */
public class SearchHistoryDao extends BaseDao {

	private static final SearchHistoryDao instance = new SearchHistoryDao();
	private RuntimeExceptionDao<SearchHistory, String> dao() {
		return getDao(SearchHistory.class);
	}

	public static SearchHistoryDao getInstance() {
		return instance;
	}

	/** 同一关键字只留一条，记下最后搜索的时间 */
	public void saveKeyword(String keyword) {
		SearchHistory history = new SearchHistory();
		history.setHistory(keyword);
		history.setSearchTime(System.currentTimeMillis());
		dao().createOrUpdate(history);
	}

	/** 含有 text 的已搜关键字，最近搜索的在前 */
	public List<String> findKeywords(String text) {
		List<String> keywords = new ArrayList<String>();
		// All rows are loaded newest first and then filtered in memory by a case-sensitive
		// substring test. For example, "ab" matches "xabc" but not "AB".
		for (SearchHistory history : query(dao(), "search_time", false)) {
			if (history.getHistory().contains(text)) {
				keywords.add(history.getHistory());
			}
		}
		return keywords;
	}
}
