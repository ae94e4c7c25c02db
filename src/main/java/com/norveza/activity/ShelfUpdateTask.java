/*
 * Reloads the shelf's book list unless the activity is finishing.
 */
package com.norveza.activity;

class ShelfUpdateTask implements Runnable {
	final BookShelfActivity activity;

	ShelfUpdateTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A finishing activity is skipped, so views that are going away aren't updated.
		if (!activity.isFinishing()) {
			activity.refreshBookList();
		}
	}
}
