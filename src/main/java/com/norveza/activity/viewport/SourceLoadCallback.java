/*
 * Receives progress while a local book is split into chapters; a worker thread calls it. Each
 * method posts its work to the application's main handler. There CataLogLayout updates its list
 * and progress, or, on finish, clears its source manager and notifies the optional listener.
 */
package com.norveza.activity.viewport;

import com.norveza.application.NorvezaApplication;
import com.norveza.reader.bean.BookParams;

import java.util.List;

/**
 * 本地书断章的进度回调（在工作线程中调用），结果交给目录在主线程显示
 */
public class SourceLoadCallback {

	private final CataLogLayout layout;
	private final CataLogLoadListener listener;

	SourceLoadCallback(CataLogLayout layout, CataLogLoadListener listener) {
		this.layout = layout;
		this.listener = listener;
	}

	/** 已分出的章节和进度 0..100 */
	public void onProgress(final List<BookParams> chapters, final int progress) {
		// The chapters list and progress are final so the posted runnable can capture them; the
		// runnable holds the same list reference, not a copy.
		NorvezaApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				CataLogLayout.updateLoadingProgress(layout, chapters, progress);
			}
		});
	}

	public void onFinished() {
		NorvezaApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Cleared before the listener runs, so onLoaded sees the loading already finished.
				CataLogLayout.clearSourceManager(layout);
				if (listener != null) {
					listener.onLoaded();
				}
			}
		});
	}
}
