/*
 * Stores and reads one user's catalog of an online book from one source, as a process-wide
 * singleton, with rows ordered by oid. saveCataLogList replaces the whole stored catalog inside
 * one batch task and then calls every registered CataLogUpdateListener with the book, source and
 * user. addListener and clearListener change the listener list under the instance lock. The save
 * copies the list under that same lock and runs the callbacks outside it. Queries go through the
 * BaseDao helpers, which take column/value pairs.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookCataLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * book_catalog 表：在线书籍的目录
 */
public class CataLogDao extends BaseDao {

	private static final CataLogDao instance = new CataLogDao();
	/**
	 * Looked up through getDao on every call rather than held in a field.
	 */
	private RuntimeExceptionDao<BookCataLog, Integer> dao() {
		return getDao(BookCataLog.class);
	}
	private final List<CataLogUpdateListener> listeners = new ArrayList<CataLogUpdateListener>();

	public static CataLogDao getInstance() {
		return instance;
	}

	/** 按章节顺序(oid) */
	public List<BookCataLog> getCataLogList(String userId, String bookId, String sourceId) {
		return query(dao(), "oid", true, "user_id", userId, "book_id", bookId, "source_id", sourceId);
	}

	public BookCataLog getCataLog(String userId, String bookId, String sourceId, String chapterId) {
		return queryFirst(dao(), "user_id", userId, "book_id", bookId, "source_id", sourceId, "chapter_id", chapterId);
	}

	/** 替换这本书已存的目录（oid 为列表中的顺序），再通知监听者 */
	public void saveCataLogList(final String userId, final String bookId, final String sourceId, final List<BookCataLog> list) {
		dao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() {
				// All old rows for the user/book/source triple are removed first. Saving twice
				// therefore never duplicates chapters, and an empty list leaves no stored catalog.
				delete(dao(), "user_id", userId, "book_id", bookId, "source_id", sourceId);
				for (int i = 0; i < list.size(); i++) {
					BookCataLog cataLog = list.get(i);
					// The passed items are changed in place: their key fields are overwritten and
					// oid becomes the 1-based position. For example, the third item gets oid 3,
					// which is the order getCataLogList sorts by.
					cataLog.setUserId(userId);
					cataLog.setBookId(bookId);
					cataLog.setSourceId(sourceId);
					cataLog.setOId(i + 1);
					dao().create(cataLog);
				}
				return null;
			}
		});
		// Copying under the lock lets a listener call addListener or clearListener from inside its
		// callback without disturbing this loop, and keeps the lock released while callbacks run.
		List<CataLogUpdateListener> copy;
		synchronized (this) {
			copy = new ArrayList<CataLogUpdateListener>(listeners);
		}
		for (CataLogUpdateListener listener : copy) {
			listener.onCataLogUpdated(bookId, sourceId, userId);
		}
	}

	/**
	 * Removes the book's rows for every source of this user, whereas the save works on one source
	 * only.
	 */
	public void deleteCatalog(String bookId, String userId) {
		delete(dao(), "book_id", bookId, "user_id", userId);
	}

	public synchronized void addListener(CataLogUpdateListener listener) {
		listeners.add(listener);
	}

	public synchronized void clearListener() {
		listeners.clear();
	}
}
