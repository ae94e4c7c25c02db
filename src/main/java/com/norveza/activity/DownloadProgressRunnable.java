/*
 * Applies one progress report to every entry in the activity's downloads list whose key equals
 * taskId, then refreshes the list. Nothing happens when the list is null.
 */
package com.norveza.activity;

import com.norveza.database.model.TxtDownload;

/** 把下载进度写进列表中对应的记录并刷新 */
class DownloadProgressRunnable implements Runnable {
	final BookDownloadActivity activity;
	final int errCode;
	final String chapterCid;
	final String taskId;
	final long totalSize;
	final long downloadedSize;

	DownloadProgressRunnable(BookDownloadActivity activity, int errCode, String chapterCid, String taskId,
			long totalSize, long downloadedSize) {
		this.activity = activity;
		this.errCode = errCode;
		this.chapterCid = chapterCid;
		this.taskId = taskId;
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
	}

	@Override
	public void run() {
		if (activity.downloads == null) {
			return;
		}
		for (TxtDownload download : activity.downloads) {
			// equals is called on each entry's key, so every key in the list must be non-null.
			if (download.getDownKey().equals(taskId)) {
				download.setFileTotalSize(totalSize);
				download.setFileDownloadSize(downloadedSize);
				// Example: any nonzero errCode gives 3. Otherwise a total of 100 with 100
				// downloaded gives 4, 40 downloaded gives 1, and a total of 0 always gives 1.
				download.setDownloadStatus(errCode != 0 ? 3 : totalSize > 0 && downloadedSize >= totalSize ? 4 : 1);
			}
		}
		// The list refreshes even when no entry matched taskId.
		activity.refreshList();
	}
}
