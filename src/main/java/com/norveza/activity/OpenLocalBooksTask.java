/*
 * Starts BookShelfFileMangementAcitvity from the bookshelf through ActivityNavigator when run, so
 * opening it can be deferred by posting.
 */
package com.norveza.activity;

import android.content.Intent;

class OpenLocalBooksTask implements Runnable {
	final BookShelfActivity activity;

	OpenLocalBooksTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ActivityNavigator.startActivity(new Intent(activity, BookShelfFileMangementAcitvity.class), activity);
	}
}
