/*
 * Clears both pages held by the reading view by passing null for each.
 */
package com.norveza.activity;

/**
 * 阅读页关闭后释放书页位图
 */
class RefreshTask implements Runnable {

	private final BookContentActivity activity;

	RefreshTask(BookContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contentView.setPages(null, null);
	}
}
