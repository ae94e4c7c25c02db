/*
 * Handles the continue button of the mobile network warning. It closes the dialog, records the
 * confirmation in DownloadSwitch, then downloads the stored bookmark's book.
 */
package com.norveza.activity;

import android.view.View;

import com.norveza.common.DownloadSwitch;
import com.norveza.database.model.BookMarkInfo;

/** 移动网络提示的"继续下载"：记住确认并开始下载 */
class NetworkConfirmClickListener implements View.OnClickListener {
	final BookShelfActivity activity;
	final BookMarkInfo info;

	NetworkConfirmClickListener(BookShelfActivity activity, BookMarkInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		activity.dismissNetworkDialog();
		// Set before downloadBook is called, so the confirmation is in place when the download
		// starts.
		DownloadSwitch.getInstance().setConfirmed(3);
		BookShelfActivity.downloadBook(activity, info);
	}
}
