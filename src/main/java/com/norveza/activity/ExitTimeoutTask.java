/*
 * Sets canExit to true for the 2000 ms sleep and then back to false. The reset also happens when
 * the sleep is interrupted, because the catch falls through to it.
 */
package com.norveza.activity;

/** 两秒内再按返回键才退出 */
class ExitTimeoutTask implements Runnable {
	final BookShelfActivity activity;

	ExitTimeoutTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.canExit = true;
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.canExit = false;
	}
}
