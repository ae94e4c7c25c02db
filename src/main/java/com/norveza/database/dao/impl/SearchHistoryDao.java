package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.SearchHistory;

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
}
