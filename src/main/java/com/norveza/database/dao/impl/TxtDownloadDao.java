/*
 * Stores TXT books downloaded from web pages, with one row per book id and download URL pair. Rows
 * are listed newest first by create_time, looked up or deleted by that pair, and saved with
 * createOrUpdate.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.TxtDownload;

import java.util.List;

/**
 * txt_download 表：网页上下载的 TXT 书籍
 */
public class TxtDownloadDao extends BaseDao {

	private static final TxtDownloadDao instance = new TxtDownloadDao();
	private RuntimeExceptionDao<TxtDownload, Integer> dao() {
		return getDao(TxtDownload.class);
	}

	public static TxtDownloadDao getInstance() {
		return instance;
	}

	/** 新的在前 */
	public List<TxtDownload> getAll() {
		return query(dao(), "create_time", false);
	}

	public TxtDownload getTxtDownload(String bookId, String downloadUrl) {
		return queryFirst(dao(), "book_id", bookId, "download_url", downloadUrl);
	}

	/** 新记录插入，已存过的（带 id）更新 */
	public void save(TxtDownload download) {
		// createOrUpdate decides by the Integer id. An object not saved before is inserted, and
		// later saves of the same object update that row.
		dao().createOrUpdate(download);
	}

	public void delete(String bookId, String downloadUrl) {
		// Calls the inherited BaseDao delete, which takes column/value pairs, not this overload.
		delete(dao(), "book_id", bookId, "download_url", downloadUrl);
	}
}
