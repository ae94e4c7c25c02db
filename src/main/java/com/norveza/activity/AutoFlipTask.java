/*
 * Applies the auto-flip state to the reading view: touch flipping is off while auto-flip is on,
 * and each run with auto-flip on turns exactly one page.
 */
package com.norveza.activity;

/**
 * 自动翻页：开启时翻到下一页，并暂停手势翻页
 */
class AutoFlipTask implements Runnable {

	private final BookContentActivity activity;
	private final boolean autoFlip;

	AutoFlipTask(BookContentActivity activity, boolean autoFlip) {
		this.activity = activity;
		this.autoFlip = autoFlip;
	}

	@Override
	public void run() {
		activity.contentView.setFlipEnabled(!autoFlip);
		if (autoFlip) {
			activity.contentView.flipNextPage();
		}
	}
}
