/*
 * Starts FeedBackActivity from the bookshelf through ActivityNavigator when run, so it can be
 * posted as a deferred task.
 */
package com.norveza.activity;

import android.content.Intent;

class OpenFeedbackTask implements Runnable {
	final BookShelfActivity activity;

	OpenFeedbackTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ActivityNavigator.startActivity(new Intent(activity, FeedBackActivity.class), activity);
	}
}
