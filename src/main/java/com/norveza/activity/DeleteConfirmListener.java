/*
 * Confirm handler for deleting one download. It first passes the captured TxtDownload to
 * BookDownloadActivity.deleteDownload and then closes the bottom dialog.
 */
package com.norveza.activity;

import android.view.View;

import com.norveza.database.model.TxtDownload;

class DeleteConfirmListener implements View.OnClickListener {
	final BookDownloadActivity activity;
	final TxtDownload download;

	DeleteConfirmListener(BookDownloadActivity activity, TxtDownload download) {
		this.activity = activity;
		this.download = download;
	}

	@Override
	public void onClick(View v) {
		BookDownloadActivity.deleteDownload(activity, download);
		activity.dismissBottomDialog();
	}
}
