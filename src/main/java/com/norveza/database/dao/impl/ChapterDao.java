/*
 * Keeps the chapter list of a local TXT file, keyed by the file path. Each row holds a chapter
 * name and the chapter's start position in the text. saveChapters replaces all rows for the path
 * in one batch task. getChapters reads the rows back sorted by that position and turns each into a
 * BookParams.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.TxtCatalog;
import com.norveza.reader.bean.BookParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * txt_catalog 表：本地 TXT 书的章节。chapter_index 存章节在文本中的起始位置
 */
public class ChapterDao extends BaseDao {

	private static final ChapterDao instance = new ChapterDao();
	private RuntimeExceptionDao<TxtCatalog, Integer> dao() {
		return getDao(TxtCatalog.class);
	}

	public static ChapterDao getInstance() {
		return instance;
	}

	/** bookKey 为文件路径；章节按在文本中的位置排序，章节 id 为序号 */
	public List<BookParams> getChapters(String bookKey) {
		List<BookParams> chapters = new ArrayList<BookParams>();
		for (TxtCatalog catalog : query(dao(), "chapter_index", true, "file_path", bookKey)) {
			BookParams chapter = new BookParams();
			chapter.setFilePath(bookKey);
			// The id is the chapter's 0-based rank after sorting, so the first chapter gets "0".
			// Ids are not stored; they are rebuilt on every read.
			chapter.setChapterId(String.valueOf(chapters.size()));
			chapter.setChapterName(catalog.getChapterName());
			chapter.setOffset(catalog.getChapterIndex());
			chapters.add(chapter);
		}
		return chapters;
	}

	/** 替换这本书已存的章节 */
	public void saveChapters(final String bookKey, final List<BookParams> chapters) {
		dao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() {
				// Old rows for the path go first, so repeated saves do not pile up. Only the name
				// and offset are kept from each BookParams.
				delete(dao(), "file_path", bookKey);
				for (BookParams chapter : chapters) {
					TxtCatalog catalog = new TxtCatalog();
					catalog.setFilePath(bookKey);
					catalog.setChapterName(chapter.getChapterName());
					catalog.setChapterIndex(chapter.getOffset());
					dao().create(catalog);
				}
				return null;
			}
		});
	}
}
