/*
 * Runs as an AsyncTaskEntry on a worker thread. execute loads the bitmap synchronously and then
 * checks for interruption. It posts the display step to the handler and returns the bitmap as the
 * task result for the listener taken from the loading info.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.os.Handler;

import com.cc.asyncTask.AsyncTaskEntry;

/**
 * 加载图片并在UI线程中显示的任务. Loading is done by a LoadBitmapTask run on this worker thread;
 * the bitmap is then shown through DisplayBitmapTask on the handler's thread.
 */
final class LoadAndDisplayImageTask extends AsyncTaskEntry<Bitmap> {

	private final LoadBitmapTask loadBitmapTask;
	private final ImageLoadingInfo imageLoadingInfo;
	private final Handler handler;

	public LoadAndDisplayImageTask(ImageCacheOption option, ImageLoadingInfo imageLoadingInfo, Handler handler) {
		this.loadBitmapTask = new LoadBitmapTask(option, imageLoadingInfo, handler);
		this.imageLoadingInfo = imageLoadingInfo;
		this.handler = handler;
		this.mAsyncTaskListener = imageLoadingInfo.listener;
	}

	@Override
	public final int getAsyncTaskExecuteKey() {
		// Every image task returns the same constant key 0.
		return 0;
	}

	@Override
	public final Bitmap execute() throws InterruptedException {
		Bitmap bitmap = loadBitmapTask.execute();
		// Checked after the load, so an interrupted task can stop before anything is posted to the
		// handler.
		checkTaskIsInterrupted();
		if (bitmap != null) {
			// Nothing is posted for a null bitmap, but the null is still returned as the result.
			handler.post(new DisplayBitmapTask(bitmap, imageLoadingInfo));
		}
		return bitmap;
	}
}
