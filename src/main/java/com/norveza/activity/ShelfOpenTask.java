/*
 * Opens the details screen for bookId from any activity and passes the VIP download flag along.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;

/** 打开书籍详情页，并带上是否为VIP下载的标志（"isDownLoadVip"） */
class ShelfOpenTask implements Runnable {
	final Activity activity;
	final String bookId;
	private final boolean isDownLoadVip;

	ShelfOpenTask(Activity activity, String bookId, boolean isDownLoadVip) {
		this.activity = activity;
		this.bookId = bookId;
		this.isDownLoadVip = isDownLoadVip;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, BookDetailsActivity.class);
		// The extra keys are "bookId" and "isDownLoadVip", and the receiving screen has to read
		// the same names.
		intent.putExtra("bookId", bookId);
		intent.putExtra("isDownLoadVip", isDownLoadVip);
		ActivityNavigator.startActivity(intent, activity);
	}
}
