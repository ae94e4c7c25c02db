/*
 * Stores shelf entries in the bookmark table through BaseDao's helpers; lists sort by descending
 * _id, so the newest save comes first. Local files, book type 4, are matched by file path, and
 * other books by source, book id, user and type.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

/**
 * 书签表：书架上的书。书架按保存的先后排列，最后保存的在前
 */
public class BookMarkDao extends BaseDao {

	private static final BookMarkDao instance = new BookMarkDao();
	private RuntimeExceptionDao<BookMarkInfo, Integer> dao() {
		return getDao(BookMarkInfo.class);
	}

	public static BookMarkDao getInstance() {
		return instance;
	}

	/** sourceId 为空时不按书源区分 */
	public BookMarkInfo getBookMark(String sourceId, String bookId, String userId, int bookType) {
		return queryFirst(dao(), "source_id", TextUtils.isEmpty(sourceId) ? null : sourceId, "book_id", bookId,
				"user_id", userId, "book_type", bookType);
	}

	public BookMarkInfo getBookMark(String bookId) {
		// Matches by book id alone, across all users and types, and returns the first row in
		// database order.
		return queryFirst(dao(), "book_id", bookId);
	}

	public List<BookMarkInfo> getBookMarks(String userId) {
		return query(dao(), "_id", false, "user_id", userId);
	}

	public List<BookMarkInfo> getAllBookMarks() {
		return query(dao(), "_id", false);
	}

	public BookMarkInfo findByFilePath(String filePath) {
		return queryFirst(dao(), "file_path", filePath);
	}

	public void saveBookMark(BookMarkInfo info) {
		saveBookMark(info, true);
	}

	/**
	 * replace 为 true 时先删掉同一本书已存的书签(本地文件按路径，其余按书籍 id)；新存的书签排到书架最前
	 */
	public void saveBookMark(BookMarkInfo info, boolean replace) {
		boolean local = info.getBookType() == 4;
		// Replacement is skipped when the identifying key is empty, so such an entry is always
		// added as a new row.
		if (replace && !TextUtils.isEmpty(local ? info.getFilePath() : info.getBookId())) {
			// The local lookup matches path and user, but not type or source.
			BookMarkInfo old = local ? queryFirst(dao(), "file_path", info.getFilePath(), "user_id", info.getUserId())
					: getBookMark(info.getSourceId(), info.getBookId(), info.getUserId(), info.getBookType());
			if (old != null) {
				dao().delete(old);
			}
		}
		// create assigns a new _id, which puts this entry at the top of the shelf order.
		dao().create(info);
	}

	public void deleteBookMark(BookMarkInfo info) {
		dao().delete(info);
	}
}
