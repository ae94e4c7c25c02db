/*
 * Downloads a web TXT file to disk on its own thread per task and reports byte progress to
 * registered listeners. runningTasks holds the keys of active tasks: startDownload adds the key
 * and refuses duplicates, the copy loop checks it before each read, and deleteTask removes it to
 * stop a task. Whichever side removes the key decides the outcome: the thread saves the record, or
 * it deletes the file. The TxtDownload record is saved before the thread starts and again when it
 * ends.
 */
package com.norveza.model.manager;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.common.UrlBuilder;
import com.norveza.database.dao.impl.TxtDownloadDao;
import com.norveza.database.model.TxtDownload;
import com.norveza.logic.download.TxtDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网页上TXT书籍的下载。状态：1 下载中, 3 失败, 4 完成
 */
public class TxtDownloadManager {
	private static TxtDownloadManager instance;
	/**
	 * Copy-on-write so notifyProgress can iterate from download threads while listeners are added
	 * or removed.
	 */
	private final List<TxtDownloadListener> listeners = new CopyOnWriteArrayList<TxtDownloadListener>();
	/**
	 * Membership means a task is active and should keep reading.
	 */
	private final Set<String> runningTasks = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized TxtDownloadManager getInstance() {
		if (instance == null) {
			instance = new TxtDownloadManager();
		}
		return instance;
	}

	public void addListener(TxtDownloadListener listener) {
		// Skips a listener already registered, so one registration gives one call per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TxtDownloadListener listener) {
		listeners.remove(listener);
	}

	/** 保存下载记录，在新线程把文件下载到 filePath/fileName；同一任务已在下载时不重复开始 */
	public void startDownload(final TxtDownload download) {
		final String key = download.getDownKey();
		// add returns false when the key is already running, making a second start a no-op.
		if (!runningTasks.add(key)) {
			return;
		}
		// A restarted record keeps its creation time; only a new one gets the current time.
		if (download.getCreateTime() == 0) {
			download.setCreateTime(System.currentTimeMillis());
		}
		download.setDownloadStatus(1);
		// One row per book and url: a download started again replaces the earlier row.
		TxtDownloadDao.getInstance().delete(download.getBookId(), download.getDownloadUrl());
		TxtDownloadDao.getInstance().save(download);
		new Thread() {
			@Override
			public void run() {
				File file = new File(download.getFilePath(), download.getFileName());
				try {
					URLConnection conn = new URL(UrlBuilder.toServerUrl(NorvezaApplication.getInstance(),
							download.getDownloadUrl())).openConnection();
					// getContentLength is -1 when the length is unknown, which leaves any earlier
					// total unchanged.
					if (conn.getContentLength() > 0) {
						download.setFileTotalSize(conn.getContentLength());
					}
					// The mkdirs result is not checked; a missing directory surfaces as an
					// IOException when the stream opens.
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long done = 0;
					byte[] buffer = new byte[8192];
					// The running check comes before each read, so deleteTask ends the loop after
					// at most one more buffer; a stopped task then falls through to the lines
					// below.
					for (int n; runningTasks.contains(key) && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						download.setFileDownloadSize(done);
						// errCode 0 means progress; the total is whatever setFileTotalSize last
						// received.
						notifyProgress(key, 0, download.getFileTotalSize(), done);
					}
					in.close();
					out.close();
					// The final total is the bytes actually written, replacing the header length;
					// e.g. reads of 8192 and 3000 bytes give 11192.
					download.setFileTotalSize(done);
					download.setDownloadStatus(4);
					notifyProgress(key, 0, done, done);
				} catch (IOException e) {
					// Status 3 with errCode 1; listeners get the last sizes recorded before the
					// error.
					download.setDownloadStatus(3);
					notifyProgress(key, 1, download.getFileTotalSize(), download.getFileDownloadSize());
				}
				// A task deleted meanwhile keeps neither its row nor its file.
				if (runningTasks.remove(key)) {
					// Reached only when remove found the key, so no deleteTask ran; the final
					// status and sizes are stored.
					TxtDownloadDao.getInstance().save(download);
				} else {
					// Deleted tasks lose the file under the record's own filePath.
					file.delete();
				}
			}
		}.start();
	}

	/** 停止任务并删除已下载的文件 */
	public void deleteTask(String downKey, String fileName) {
		// Removing the key stops the copy loop and makes the thread delete its file and skip
		// saving.
		runningTasks.remove(downKey);
		// Deletes from AppConstants.txtFilePath; a task saved under another filePath has its file
		// removed by its thread instead.
		new File(AppConstants.txtFilePath, fileName).delete();
	}

	/**
	 * Calls each listener on the calling thread, which is the download thread; the last argument
	 * is always null.
	 */
	private void notifyProgress(String key, int errCode, long total, long done) {
		for (TxtDownloadListener listener : listeners) {
			listener.onDownloadProgress(key, errCode, total, done, null);
		}
	}
}
