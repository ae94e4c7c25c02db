/*
 * A worker-thread task that removes a book bag folder with all its contents and then sends message
 * 2 so the handler reloads the list.
 */
package com.norveza.activity;

import com.norveza.common.StorageConfig;

import java.io.File;

/** 删除书包目录后刷新列表 */
class BookBagDeleteTask implements Runnable {
	final MyBookBagActivity activity;
	final String bookId;

	BookBagDeleteTask(MyBookBagActivity activity, String bookId) {
		this.activity = activity;
		this.bookId = bookId;
	}

	@Override
	public void run() {
		delete(new File(StorageConfig.BOOKBAG_ROOT, bookId));
		activity.handler.sendEmptyMessage(2);
	}

	/**
	 * Depth first: children go before their folder, since a non-empty directory is not deleted.
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
