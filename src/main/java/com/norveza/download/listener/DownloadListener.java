/*
 * Receives every state and percent that DownloadService reports for a user's book.
 */
package com.norveza.download.listener;

/**
 * 书籍包下载状态：0 等待, 1 下载中, 2 暂停, 3 解压中, 4 解压暂停, 5 完成, 小于0 失败
 */
public interface DownloadListener {
	void onDownloadStateChanged(String userId, String bookId, int state, float percent);
}
