/*
 * Switches the reading menu's jump progress bars on or off.
 */
package com.norveza.activity;

/**
 * 启用（并刷新）或停用菜单中的跳转进度条
 */
class ProgressVisibleTask implements Runnable {

	private final BookContentActivity activity;
	private final boolean visible;

	ProgressVisibleTask(BookContentActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void run() {
		if (visible) {
			// Enabling comes before refreshing so the refresh acts on bars that are already
			// enabled.
			activity.menuView.enableProgressBars();
			activity.menuView.refreshProgressBars();
		} else {
			activity.menuView.disableProgressBars();
		}
	}
}
