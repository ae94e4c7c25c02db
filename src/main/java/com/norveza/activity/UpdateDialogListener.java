/*
 * Handles the new-version dialog's buttons for the bookshelf screen by starting UpdateService with
 * the update's download URL under the "url" extra.
 */
package com.norveza.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.norveza.model.bean.UpdateInfo;
import com.norveza.service.UpdateService;

/** 新版本提示："立即更新"开始下载安装包 */
class UpdateDialogListener implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;
	final UpdateInfo updateInfo;

	UpdateDialogListener(BookShelfActivity activity, UpdateInfo updateInfo) {
		this.activity = activity;
		this.updateInfo = updateInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button starts the download; any other button does nothing here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startService(new Intent(activity, UpdateService.class).putExtra("url", updateInfo.getDownloadUrl()));
		}
	}
}
