/*
 * Wraps BookContentActivity.setLoading with a fixed flag, so showing or hiding the loading page
 * can be posted as a Runnable.
 */
package com.norveza.activity;

/**
 * 显示或隐藏加载页
 */
class LoadingStateTask implements Runnable {

	private final BookContentActivity activity;
	private final boolean isLoading;

	LoadingStateTask(BookContentActivity activity, boolean isLoading) {
		this.activity = activity;
		this.isLoading = isLoading;
	}

	@Override
	public void run() {
		activity.setLoading(isLoading);
	}
}
