/*
 * A Runnable that calls refreshCataLog on a given CataLogLayout, so the refresh can be posted to
 * the main thread.
 */
package com.norveza.activity.viewport;

/**
 * 在主线程刷新目录
 */
class RefreshCataLogTask implements Runnable {

	private final CataLogLayout layout;

	RefreshCataLogTask(CataLogLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.refreshCataLog();
	}
}
