/*
 * Opens one book's details page, with its id under "bookId", through the navigator, so the slide
 * animation and tab-host parent apply.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;

/** 打开书籍详情页 */
class BookOpenTask implements Runnable {
	final Activity activity;
	final String bookId;

	BookOpenTask(Activity activity, String bookId) {
		this.activity = activity;
		this.bookId = bookId;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, BookDetailsActivity.class);
		intent.putExtra("bookId", bookId);
		ActivityNavigator.startActivity(intent, activity);
	}
}
