/*
 * A worker-thread scan of the book bag root. For each subfolder the chapter list is parsed, and
 * its first chapter becomes the list entry. The finished list replaces bookList before message 3
 * asks the handler to show it.
 */
package com.norveza.activity;

import com.norveza.bookbag.BookBagInfo;
import com.norveza.common.BookBagConfig;
import com.norveza.common.StorageConfig;
import com.norveza.model.parser.xml.ChapterListHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 扫描书包目录，每个含章节信息的书包取第一章放进列表 */
class BookBagLoadTask implements Runnable {
	final MyBookBagActivity activity;

	BookBagLoadTask(MyBookBagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<BookBagItem> items = new ArrayList<BookBagItem>();
		// listFiles returns null when the root is missing or unreadable; the loop then adds
		// nothing and an empty list is shown.
		File[] dirs = new File(StorageConfig.BOOKBAG_ROOT).listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			List<?> chapters = dirs[i].isDirectory()
					? MyBookBagActivity.loadChapterList(new BookBagInfo(dirs[i].getName()), new ChapterListHandler()) : null;
			if (chapters != null && !chapters.isEmpty()) {
				BookBagItem item = (BookBagItem) chapters.get(0);
				// Chapter file names are relative: e.g. "1.txt" in folder "abc" becomes
				// root/abc/CHAPTER_FOLDER/1.txt.
				item.filePath = new File(new File(dirs[i], BookBagConfig.CHAPTER_FOLDER), item.filePath).getPath();
				items.add(item);
			}
		}
		// The list is assigned whole after the scan, so the UI never sees a half-built list.
		activity.bookList = items;
		activity.handler.sendEmptyMessage(3);
	}
}
