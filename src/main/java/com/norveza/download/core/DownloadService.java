/*
 * Downloads a book package in parallel byte ranges into a zip cache file, unzips it under
 * BOOKBAG_ROOT/bookId, and reports each state change to listeners. download runs on the caller's
 * thread: it gets the range rows and the whole-task row from DownloadInfoDao, starts one thread
 * per range, joins them all, then unzips. Range threads add their progress to the shared task row
 * under its monitor. Pausing works through stopRequests, keyed userId_bookId, which the range
 * threads and the unzip loop poll; the key is cleared when download starts and whenever a pause is
 * acted on.
 */
package com.norveza.download.core;

import com.cc.cache.utils.FileUtils;
import com.norveza.common.AppConstants;
import com.norveza.common.StorageConfig;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.listener.DownloadListener;
import com.norveza.download.util.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 书籍包下载：按 download_info 记录的字节段续传到缓存文件，再解压到书包目录，状态通知给监听者
 */
public class DownloadService {
	/** 同时下载的字节段数 */
	private static final int THREAD_COUNT = 3;
	private static DownloadService instance;
	/**
	 * Copy-on-write, so notifyState can iterate while listeners are added or removed on other
	 * threads.
	 */
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * Holds the userId_bookId keys of requested pauses. It is shared by the calling thread, the
	 * range threads and the unzip loop.
	 */
	private final Set<String> stopRequests = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void addListener(DownloadListener listener) {
		// Skips a listener that is already registered, so it is notified only once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/** 暂停：正在进行的下载在下一块数据前停下(状态2)，解压在下一个文件前停下(状态4) */
	public void stopDownload(String userId, String bookId) {
		stopRequests.add(userId + "_" + bookId);
	}

	public void notifyState(String userId, String bookId, int state, float percent) {
		for (DownloadListener listener : listeners) {
			listener.onDownloadStateChanged(userId, bookId, state, percent);
		}
	}

	/**
	 * 在调用线程下载 url(size 字节)：各字节段同时从已下载处续传到缓存文件，再解压到 BOOKBAG_ROOT/书籍id；
	 * 暂停时下载停在状态2，解压停在状态4
	 */
	public void download(String userId, String bookId, String url, int size) {
		final String key = userId + "_" + bookId;
		// A pause requested before this call is dropped, so restarting a paused book resumes
		// rather than stopping at once.
		stopRequests.remove(key);
		final String cacheFile = AppConstants.rootPath + "download/" + bookId + ".zip";
		DownloadInfoDao dao = DownloadInfoDao.getInstance();
		// The range rows carry each range's start, end and downloaded length, which is what lets a
		// resumed download continue where each range stopped. If either lookup returns null, state
		// -1 is reported and no row is touched.
		List<DownloadInfo> parts = dao.getAllDownloadThreadInfo(userId, bookId, url, size, THREAD_COUNT, cacheFile);
		final DownloadInfo task = dao.getDownloadInfo(userId, bookId);
		if (parts == null || task == null) {
			notifyState(userId, bookId, -1, 0);
			return;
		}
		try {
			// States 3 and 4 mean the zip is already complete, so a resumed call skips the
			// download and goes straight to extraction.
			if (task.getDownloadStatus() != 3 && task.getDownloadStatus() != 4) {
				setState(task, 1);
				// A thread cannot throw out of run, so each range stores its IOException here. If
				// several ranges fail, only one exception is kept, and it is rethrown after all
				// threads have joined.
				final IOException[] error = new IOException[1];
				List<Thread> threads = new ArrayList<Thread>();
				for (final DownloadInfo part : parts) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								downloadPart(key, url, cacheFile, task, part);
							} catch (IOException e) {
								error[0] = e;
							}
						}
					};
					threads.add(thread);
					thread.start();
				}
				for (Thread thread : threads) {
					thread.join();
				}
				// Checked before the error. A range thread that sees the pause returns without an
				// error, and removing the key here consumes the pause.
				if (stopRequests.remove(key)) {
					setState(task, 2);
					return;
				}
				if (error[0] != null) {
					throw error[0];
				}
			}
			// Reached after all ranges finish with no pause or error, or directly when resuming
			// from state 3 or 4.
			setState(task, 3);
			// False means a pause was taken between entries. The cache file stays, and the next
			// call with state 4 extracts again from the first entry.
			if (!unzip(key, cacheFile, StorageConfig.BOOKBAG_ROOT + "/" + bookId)) {
				setState(task, 4);
				return;
			}
			setState(task, 5);
			// The zip is deleted only after a full extraction.
			new File(cacheFile).delete();
		} catch (IOException | InterruptedException e) {
			DownloadUtils.log(bookId + " 下载失败: " + e);
			setState(task, -1);
		}
	}

	/** 下载一个字节段中还没有的部分；每块数据在 task 上同步：暂停后不再写入，写入后记下长度并通知进度 */
	private void downloadPart(String key, String url, String cacheFile, DownloadInfo task, DownloadInfo part) throws IOException {
		// The resume point. For example, range 0–999 with 400 bytes done asks for bytes 400–999. A
		// finished range, whose start point lies past posEnd, returns at once.
		int from = part.getPosStart() + part.getDownLength();
		if (from > part.getPosEnd()) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Range", "bytes=" + from + "-" + part.getPosEnd());
		// Any code other than 206 Partial Content, such as a 200 from a server that ignores Range,
		// is treated as an error. Writing a whole body at offset from would overwrite other
		// ranges.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(cacheFile, "rw");
		try {
			// Each range writes its own region of the shared file through its own
			// RandomAccessFile.
			file.seek(from);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				// Locking on task serialises the write-and-count step across range threads, so the
				// task's downLength sums correctly. After a pause, no thread writes another block;
				// bytes already written stay counted.
				synchronized (task) {
					if (stopRequests.contains(key)) {
						return;
					}
					file.write(buffer, 0, n);
					part.setDownLength(part.getDownLength() + n);
					task.setDownLength(task.getDownLength() + n);
					// The range row is saved after every block, so a later call resumes after the
					// last written block.
					DownloadInfoDao.getInstance().update(part);
					// State 1 is sent again on every block; this is how listeners receive
					// progress.
					setState(task, 1);
				}
			}
		} finally {
			in.close();
			file.close();
		}
	}

	/** 保存状态与进度(完成前最多 99.99)并通知 */
	private void setState(DownloadInfo task, int state) {
		// The percent is the task's downLength over its posEnd. For example, 500 over 1000 gives
		// 50.0.
		float percent = DownloadUtils.calcPercent(task.getDownLength(), task.getPosEnd());
		task.setDownloadStatus(state);
		// A value of 100 is shown as 99.99 until state 5, so a download that is fully received but
		// still unzipping does not look complete.
		task.setDownloadPercent(state != 5 && percent == 100 ? 99.99f : percent);
		DownloadInfoDao.getInstance().update(task);
		notifyState(task.getUserId(), task.getBookId(), state, task.getDownloadPercent());
	}

	/** 解压到 dir；暂停时停在两个文件之间并返回 false */
	private boolean unzip(String key, String zipFile, String dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Checked before each entry, so the loop never stops halfway through a file.
				// Removing the key consumes the pause.
				if (stopRequests.remove(key)) {
					return false;
				}
				// Entry names are joined to dir as given, and existing files with the same name
				// are overwritten.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				// ZipInputStream ends each read at the entry boundary, so the copy writes only the
				// current entry.
				FileUtils.copyStream(in, out);
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}
}
