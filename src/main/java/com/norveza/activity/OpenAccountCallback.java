/*
 * Opens the account page from the bookshelf through AccountActivity.openAccountPage when run.
 */
package com.norveza.activity;

class OpenAccountCallback implements Runnable {
	final BookShelfActivity activity;

	OpenAccountCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AccountActivity.openAccountPage(activity);
	}
}
