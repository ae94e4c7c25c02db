/*
 * When run, starts the FTP transfer screen through ActivityNavigator, using the bookshelf activity
 * as the launching context.
 */
package com.norveza.activity;

import android.content.Intent;

class OpenWifiTransferTask implements Runnable {
	final BookShelfActivity activity;

	OpenWifiTransferTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ActivityNavigator.startActivity(new Intent(activity, FTPTransferActivity.class), activity);
	}
}
