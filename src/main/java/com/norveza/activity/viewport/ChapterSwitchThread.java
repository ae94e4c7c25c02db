/*
 * Worker thread that has the reader's controller load the next or previous chapter. Callers poll
 * isRunning to learn when loading has ended.
 */
package com.norveza.activity.viewport;

import com.norveza.activity.BookContentActivity;
import com.norveza.reader.ReaderController;

/**
 * 切换到下一章（up 为 true）或上一章，章节在本线程中加载
 */
class ChapterSwitchThread extends Thread {

	private final BookContentMenuView view;
	private final boolean up;
	/**
	 * Volatile because it is written on this thread and read by other threads through isRunning.
	 */
	private volatile boolean running = true;

	ChapterSwitchThread(BookContentMenuView view, boolean up) {
		this.view = view;
		this.up = up;
	}

	boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		// The menu view must belong to a BookContentActivity, since its context is cast to that
		// type here.
		ReaderController controller = ((BookContentActivity) view.getContext()).readerController;
		if (up) {
			controller.nextChapter();
		} else {
			controller.prevChapter();
		}
		running = false;
	}
}
