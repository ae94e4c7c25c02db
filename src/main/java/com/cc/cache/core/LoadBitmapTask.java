/*
 * Loads one Bitmap for an ImageLoadingInfo on a worker thread and reports failures to the
 * request's listener through a Handler. execute may sleep first, then takes the request's lock and
 * returns a memory-cache hit if there is one. Otherwise it waits while the shared ImageLoader
 * pause flag is set, calls tryLoadBitmap, and stores the result in the memory cache when that is
 * enabled. tryLoadBitmap uses a local file or a disc-cache entry, or else fetches the image,
 * saving it through saveImageOnDisc when disc caching is on, and decodes it through
 * decodeWithOOMHandling.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;

import com.cc.asyncTask.AsyncTaskEntry;
import com.cc.asyncTask.AsyncTaskFailReason;
import com.cc.cache.core.download.ImageDownloader;
import com.cc.cache.core.download.URLConnectionImageDownloader;
import com.cc.cache.disc.DiscCacheAware;
import com.cc.cache.utils.FileUtils;
import com.cc.cache.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 加载Bitmap的任务
 * 
 */
final class LoadBitmapTask extends AsyncTaskEntry<Bitmap> {

	/**
	 * Decoding is tried at most this many times; the third OutOfMemoryError is rethrown to the
	 * caller.
	 */
	private static final int ATTEMPT_COUNT_TO_DECODE_BITMAP = 3;

	private static final int BUFFER_SIZE = 8 * 1024; // 8 Kb

	private final String uri;
	private final String memoryCacheKey;
	private final ImageSize targetSize;
	private final ImageCacheOption options;
	private final Handler handler;
	/**
	 * Comes from the constructor argument and is read only for the disc-cache compress format and
	 * quality; the caches, scale type and delay come from options, taken from the loading info.
	 */
	private final ImageCacheOption option;
	private final ImageLoadingInfo imageLoadingInfo;

	/**
	 * Each task builds its own downloader, and the constructor gives it the same listener the task
	 * reports to.
	 */
	final private ImageDownloader downloader = new URLConnectionImageDownloader(
			10000, 20000);

	public LoadBitmapTask(ImageCacheOption option, final ImageLoadingInfo imageLoadingInfo, Handler handler) {
		this.option = option;
		this.imageLoadingInfo = imageLoadingInfo;
		this.handler = handler;
		this.uri = imageLoadingInfo.uri;
		this.memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		this.targetSize = imageLoadingInfo.targetSize;
		this.options = imageLoadingInfo.options;
		this.mAsyncTaskListener = imageLoadingInfo.listener;

		downloader.setAsyncTaskListener(this.mAsyncTaskListener);
	}

	private Bitmap decodeImage(URI uri) throws IOException {
		return decodeWithOOMHandling(uri);
	}

	private Bitmap decodeWithOOMHandling(URI uri) throws IOException {
		Bitmap bitmap = null;
		ImageDecoder decoder = new ImageDecoder(uri, downloader, options);

		// Retry after freeing memory; the last OutOfMemoryError is rethrown
		int attempt = 1;
		while (attempt <= ATTEMPT_COUNT_TO_DECODE_BITMAP) {
			try {
				bitmap = decoder.decode(targetSize,
						options.getImageScaleType(), ViewScaleType.CROP);
				return bitmap;
			} catch (OutOfMemoryError e) {
				L.e(e);
				switch (attempt) {
				case 1:
					System.gc();
					break;
				case 2:
					if (options.mMemoryCache != null) {
						options.mMemoryCache.clear();
					}
					System.gc();
					break;
				case 3:
					throw e;
				default:
					break;
				}
			}
			// The wait grows with each attempt: 1000 ms after the first failure and 2000 ms after
			// the second; the third failure rethrows and never gets here.
			SystemClock.sleep(attempt * 1000);
			attempt++;
		}
		return bitmap;
	}

	private void fireImageLoadingFailedEvent(final AsyncTaskFailReason reason) {
		// Skipped when there is no listener or the thread was interrupted, and Thread.interrupted
		// also clears the interrupt flag. Posting makes the callback run on the handler's thread,
		// not on this worker.
		if (mAsyncTaskListener != null && !Thread.interrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAsyncTaskListener.onAsyncTaskFailed(reason);
				}
			});
		}
	}

	private void saveImageOnDisc(File targetFile) throws IOException, URISyntaxException {
		int width = 0;
		int height = 0;

		if (targetSize != null) {
			width = targetSize.getWidth();
			height = targetSize.getHeight();
		}

		// A positive width or height means a scaled-down copy is written, decoded with
		// IN_SAMPLE_INT and FIT_INSIDE and compressed with the option's format and quality. With a
		// null size, or 0x0, the raw downloaded bytes are copied.
		if (width > 0 || height > 0) {
			Bitmap bmp = new ImageDecoder(new URI(uri), downloader,
					options).decode(targetSize, ImageScaleType.IN_SAMPLE_INT,
					ViewScaleType.FIT_INSIDE);
			OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
			boolean compressed;
			try {
				compressed = bmp.compress(option.imageCompressFormatForDiscCache, option.imageQualityForDiscCache, os);
			} finally {
				os.close();
			}
			// If compress returns false, control falls through and the file is overwritten with
			// the raw stream.
			if (compressed) {
				bmp.recycle();
				return;
			}
		}

		InputStream is = downloader.getStream(new URI(uri));
		try {
			File parentFile = targetFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
			try {
				FileUtils.copyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Order of sources: the file itself for "file" URIs, otherwise the disc cache entry. If that
	 * decodes, it is returned. Otherwise the image is fetched, saved to disc first when disc
	 * caching is on and the uri is no local file, and decoded. Every failure is reported to the
	 * listener and returns null.
	 */
	private Bitmap tryLoadBitmap() {
		Bitmap bitmap = null;
		File imageFile;
		boolean isLocalFile = false;
		DiscCacheAware discCache = options.mDiscCache;
		try {
			// A file URI is read in place and marked local, so it is never written to the disc
			// cache or deleted on error. Other URIs look up the disc cache, whose file may not
			// exist yet.
			URI fileURI = new URI(uri);
			if (fileURI.getScheme().equals("file")) {
				imageFile = new File(fileURI);
				isLocalFile = true;
			} else if (discCache != null) {
				imageFile = discCache.get(uri);
			} else {
				imageFile = null;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);
			return null;
		}

		try {
			if (imageFile != null && imageFile.exists()) {
				bitmap = decodeImage(imageFile.toURI());
				if (bitmap != null) {
					return bitmap;
				}
			}

			URI imageUri;
			// With disc caching on, the download is written to the cache file, registered under
			// the uri, and then decoded from that file.
			if (options.isCacheOnDisc() && !isLocalFile) {
				saveImageOnDisc(imageFile);
				discCache.put(uri, imageFile);
				imageUri = imageFile.toURI();
			} else {
				imageUri = new URI(uri);
			}

			bitmap = decodeImage(imageUri);
			if (bitmap == null) {
				fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);
			}
		} catch (IOException e) {
			L.e(e);
			fireImageLoadingFailedEvent(AsyncTaskFailReason.IO_ERROR);
			// Removing the file keeps a partly written download from being decoded as a cache hit
			// on the next load. A local file is the user's own image and stays.
			if (!isLocalFile && imageFile != null && imageFile.exists()) {
				imageFile.delete();
			}
		} catch (OutOfMemoryError e) {
			L.e(e);
			fireImageLoadingFailedEvent(AsyncTaskFailReason.OUT_OF_MEMORY);
		} catch (Throwable e) {
			L.e(e);
			fireImageLoadingFailedEvent(AsyncTaskFailReason.UNKNOWN);
		}
		return bitmap;
	}
	
	@Override
	public final int getAsyncTaskExecuteKey() {
		return 0;
	}

	@Override
	public final Bitmap execute() throws InterruptedException {
		if (options.isDelayBeforeLoading()) {
			Thread.sleep(options.getDelayBeforeLoading());
		}
		ReentrantLock loadFromUriLock = imageLoadingInfo.loadFromUriLock;
		// The lock is held across the cache check, the load and the cache put, and the finally
		// unlock also runs when the pause wait throws InterruptedException. Checking the memory
		// cache only after locking lets a task waiting on the same lock reuse a bitmap an earlier
		// holder stored.
		loadFromUriLock.lock();
		Bitmap result = null;
		try {
			if (options.mMemoryCache != null) {
				result = options.mMemoryCache.get(memoryCacheKey);
			}
			if (result != null) {
				return result;
			}

			AtomicBoolean pause = ImageLoader.getInstance().getPause();
			// Blocks while the shared pause flag is set, until pause is notified; wait releases
			// only the monitor on pause and still holds loadFromUriLock.
			synchronized (pause) {
				if(pause.get()){
					pause.wait();
				}
			}
			result = tryLoadBitmap();
			if (result != null) {
				checkTaskIsInterrupted();

				if (options.isCacheInMemory()) {
					options.mMemoryCache.put(memoryCacheKey, result);
				}
			}
		} finally {
			loadFromUriLock.unlock();
		}
		return result;
	}
}
