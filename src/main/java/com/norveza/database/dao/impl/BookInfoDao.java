/*
 * Keeps per-user records of viewed books in book_info, with history and auto-buy state columns,
 * through BaseDao's condition helpers. Records are keyed by book and user, saving replaces the row
 * instead of updating it, and lists sort by descending _id.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookInfo;

import java.util.List;

/**
 * book_info 表：看过的书籍信息(浏览记录、购买和自动购买状态)
 */
public class BookInfoDao extends BaseDao {

	private static final BookInfoDao instance = new BookInfoDao();
	private RuntimeExceptionDao<BookInfo, Integer> dao() {
		return getDao(BookInfo.class);
	}

	public static BookInfoDao getInstance() {
		return instance;
	}

	/** sourceId 为空时不按书源区分 */
	public BookInfo getBookInfo(String sourceId, String bookId, String userId) {
		// An empty sourceId becomes null, which BaseDao drops, so the match is by book and user
		// only.
		return queryFirst(dao(), "source_id", TextUtils.isEmpty(sourceId) ? null : sourceId, "book_id", bookId,
				"user_id", userId);
	}

	/** 每本书每个用户一条；存过的被新记录替换，新记录排到浏览记录最前 */
	public void saveOrUpdateBookInfo(BookInfo info) {
		// Delete-then-create gives the row a new _id, which moves it to the front of the
		// descending history; the delete ignores sourceId, so each book and user keeps one row
		// across sources.
		delete(dao(), "book_id", info.getBookId(), "user_id", info.getUserId());
		dao().create(info);
	}

	/** 最近看的在前 */
	public List<BookInfo> getBrowsingHistory(String userId) {
		return query(dao(), "_id", false, "user_id", userId, "book_history_state", BookInfo.IN_HISTORY);
	}

	public void clearBrowsingHistory() {
		// With no conditions this marks every row, for every user, as out of history without
		// deleting anything.
		update(dao(), "book_history_state", BookInfo.UNIN_HISTORY);
	}

	public List<BookInfo> getAutoBuyBooks(String userId) {
		return query(dao(), "_id", false, "user_id", userId, "book_auto_buy_state", BookInfo.AUTO_BUY);
	}

	public void updateAutoBuyState(String bookId, String userId, int state) {
		update(dao(), "book_auto_buy_state", state, "book_id", bookId, "user_id", userId);
	}
}
