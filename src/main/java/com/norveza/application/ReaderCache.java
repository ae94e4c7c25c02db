/*
 * A process-wide singleton that keeps online-book catalogs in memory, keyed by book, source and
 * user; clear empties it. Both methods lock on the instance.
 */
package com.norveza.application;

import com.norveza.database.model.BookCataLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读期间的内存缓存：在线书的目录，阅读页关闭时清空
 */
public class ReaderCache {

	private static final ReaderCache instance = new ReaderCache();

	private final Map<String, List<BookCataLog>> cataLogs = new HashMap<String, List<BookCataLog>>();

	public static ReaderCache getInstance() {
		return instance;
	}

	public synchronized void putCataLogs(String bookId, String sourceId, String userId, List<BookCataLog> list) {
		// The key joins the three ids with underscores, e.g. "12_3_u1"; a later put with the same
		// ids replaces the stored list.
		cataLogs.put(bookId + "_" + sourceId + "_" + userId, list);
	}

	public synchronized void clear() {
		cataLogs.clear();
	}
}
