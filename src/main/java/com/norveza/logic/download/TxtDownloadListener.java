package com.norveza.logic.download;

/**
 * TXT下载进度：taskId 为 TxtDownload.getDownKey()，errCode 0 正常、非0 失败
 */
public interface TxtDownloadListener {
	void onDownloadProgress(String taskId, int errCode, long totalSize, long downloadedSize, String chapterCid);
}
