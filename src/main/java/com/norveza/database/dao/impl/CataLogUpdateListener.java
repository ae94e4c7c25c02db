/*
 * Called by CataLogDao.saveCataLogList once a stored catalog has been replaced.
 */
package com.norveza.database.dao.impl;

/**
 * 书籍目录更新的监听
 */
public interface CataLogUpdateListener {

	void onCataLogUpdated(String bookId, String sourceId, String userId);
}
