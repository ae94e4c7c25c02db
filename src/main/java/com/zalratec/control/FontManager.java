/*
 * Downloads reader fonts and fans out their progress. download gives each run a fresh id and seeds
 * its progress at zero of the catalogue size. It then copies the server file into a .part file on
 * a new thread. Every chunk and the final result go through report, which posts to the main
 * thread, stores the latest progress under the id and calls each registered queue whose list holds
 * the font.
 */
package com.zalratec.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norveza.application.NorvezaApplication;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader fonts: the built-in "default" and the fonts the server offers under
 * /fonts/<fontId>.ttf, downloaded into the app's files/fonts. A download runs on a worker thread
 * and reports its progress on the main thread to the registered queues that list the font; it has
 * a download id while it runs.
 */
public class FontManager {

	public static class FontItem {
		public final String fontId;
		public final String name;
		public final int iconRes;
		public final long fileSize;

		FontItem(String fontId, String name, int iconRes, long fileSize) {
			this.fontId = fontId;
			this.name = name;
			this.iconRes = iconRes;
			this.fileSize = fileSize;
		}
	}

	/** Bytes downloaded of total; downloaded is -1 when the download failed. */
	public static class DownloadProgress {
		public final long downloaded;
		public final long total;

		DownloadProgress(long downloaded, long total) {
			this.downloaded = downloaded;
			this.total = total;
		}
	}

	/** Hears the progress of the downloads of its fonts while registered. */
	public abstract static class DownloadQueue {
		private final List<FontItem> fonts;

		public DownloadQueue(Context context, List<FontItem> fonts) {
			this.fonts = fonts;
		}

		public void register() {
			// The queue joins the shared instance's list, so it hears downloads started from any
			// screen until it unregisters.
			instance.queues.add(this);
		}

		public void unregister() {
			instance.queues.remove(this);
		}

		/** The id of the font's running download, or -1. */
		public long getDownloadId(FontItem font) {
			Long id = instance.downloadIds.get(font.fontId);
			return id == null ? -1 : id;
		}

		public abstract void onProgress(FontItem font, DownloadProgress progress);
	}

	private static final FontManager instance = new FontManager();
	private final List<FontItem> fonts = Arrays.asList(new FontItem("default", "系统默认", R.drawable.font_icon_default, 0),
			new FontItem("yuanti", "圆体", R.drawable.font_icon_yuanti, 4608));
	private final List<DownloadQueue> queues = new ArrayList<DownloadQueue>();
	private final Map<String, Long> downloadIds = new HashMap<String, Long>();
	private final Map<Long, DownloadProgress> progress = new HashMap<Long, DownloadProgress>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The last issued download id; ids start at 1 and only grow, so -1 never names a download.
	 */
	private long lastId;

	public static FontManager getInstance() {
		return instance;
	}

	public List<FontItem> getFontList() {
		return fonts;
	}

	public boolean isDownloaded(FontItem font) {
		return fontFile(font).isFile();
	}

	public DownloadProgress getDownloadProgress(long id) {
		return progress.get(id);
	}

	public void download(final FontItem font, DownloadQueue queue) {
		// The id is recorded before the thread starts, so a queue asking right after this call
		// already sees the download running, at 0 of fileSize.
		final long id = ++lastId;
		downloadIds.put(font.fontId, id);
		progress.put(id, new DownloadProgress(0, font.fileSize));
		final String url = "http://" + ActivityController.host(NorvezaApplication.getInstance()) + "/fonts/" + font.fontId + ".ttf";
		new Thread() {
			@Override
			public void run() {
				File target = fontFile(font);
				// Bytes go to a .part file first, and only the rename makes the real file appear,
				// so isDownloaded never sees a half-written font.
				File part = new File(target.getPath() + ".part");
				long total = font.fileSize;
				try {
					target.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException(url + ": HTTP " + conn.getResponseCode());
					}
					// A positive Content-Length replaces the catalogue size; when the server sends
					// none (-1), the catalogue size stays the total.
					total = conn.getContentLength() > 0 ? conn.getContentLength() : total;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[1024];
					long done = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						// Running progress is capped at total - 1, so only the report after the
						// rename can read downloaded == total, which report treats as finished;
						// e.g. with total 4608 and a last chunk reaching 4608, the loop still
						// reports 4607.
						report(font, id, Math.min(done, total - 1), total);
					}
					out.close();
					in.close();
					if (!part.renameTo(target)) {
						throw new IOException("cannot keep " + target);
					}
					report(font, id, total, total);
				} catch (IOException e) {
					// On any I/O failure, including a non-200 reply, the partial file is removed
					// and -1 is reported, ending the download.
					part.delete();
					report(font, id, -1, total);
				}
			}
		}.start();
	}

	private void report(final FontItem font, final long id, long downloaded, long total) {
		final DownloadProgress current = new DownloadProgress(downloaded, total);
		handler.post(new Runnable() {
			@Override
			public void run() {
				progress.put(id, current);
				// -1 (failed) and downloaded == total (done) are the two end states; both forget
				// the id before the queues are told, so a queue calling getDownloadId inside
				// onProgress already gets -1.
				if (current.downloaded == -1 || current.downloaded == current.total) {
					downloadIds.remove(font.fontId);
					progress.remove(id);
				}
				// The loop iterates over a copy, so a queue may register or unregister inside
				// onProgress without a ConcurrentModificationException.
				for (DownloadQueue queue : new ArrayList<DownloadQueue>(queues)) {
					if (queue.fonts.contains(font)) {
						queue.onProgress(font, current);
					}
				}
			}
		});
	}

	private static File fontFile(FontItem font) {
		return new File(NorvezaApplication.getInstance().getFilesDir(), "fonts/" + font.fontId + ".ttf");
	}
}
