/*
 * A Runnable that calls CataLogLayout.showProgress for its layout, so it can be posted to the main
 * thread.
 */
package com.norveza.activity.viewport;

/**
 * 在主线程显示断章进度
 */
class ShowProgressTask implements Runnable {

	private final CataLogLayout layout;

	ShowProgressTask(CataLogLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		CataLogLayout.showProgress(layout);
	}
}
