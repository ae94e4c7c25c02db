/*
 * When run, opens the shelf's add-book dialog.
 */
package com.norveza.activity;

class ShowAddBookTask implements Runnable {
	final BookShelfActivity activity;

	ShowAddBookTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showAddBookDialog();
	}
}
