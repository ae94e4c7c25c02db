/*
 * ORMLite entity for table search_history, with no base class; the search text is the primary key,
 * so each distinct text has one row.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史数据库模型
 * 
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistory {

	// 历史记录是主键
	@DatabaseField(id = true, columnName = "history")
	private String history;
	
	@DatabaseField(columnName = "search_time")
	private long searchTime;

	/**
	 * Used by ORMLite to build row objects.
	 */
	public SearchHistory() {

	}

	public String getHistory() {
		return history;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

}
