/*
 * Deletes each given bookmark through BookMarkDao. When the activity's checkedAll flag is set, it
 * also removes the local file and the download record.
 */
package com.norveza.activity;

import android.text.TextUtils;

import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.DownloadInfoDao;

import java.io.File;
import java.util.List;

/** 删除书签；勾选"同时删除本地文件"时也删除文件和下载记录 */
class DeleteBooksTask implements Runnable {
	final BookShelfActivity activity;
	final List<BookMarkInfo> books;

	DeleteBooksTask(BookShelfActivity activity, List<BookMarkInfo> books) {
		this.activity = activity;
		this.books = books;
	}

	@Override
	public void run() {
		for (BookMarkInfo info : books) {
			BookMarkDao.getInstance().deleteBookMark(info);
			// checkedAll is read again for every book rather than once before the loop.
			if (activity.checkedAll) {
				// A book with an empty path, or with book type 10, keeps its file. The boolean
				// returned by File.delete is ignored.
				if (!TextUtils.isEmpty(info.getFilePath()) && info.getBookType() != 10) {
					new File(info.getFilePath()).delete();
				}
				// The download record is removed by user id and book id; this step is skipped when
				// the book id is empty.
				if (!TextUtils.isEmpty(info.getBookId())) {
					DownloadInfoDao.getInstance().deleteDownloadInfo(info.getUserId(), info.getBookId());
				}
			}
		}
	}
}
