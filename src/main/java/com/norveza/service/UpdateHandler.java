/*
 * Runs on the looper it is given and drives the download notification that UpdateService holds.
 * Each message rewrites the shared contentView and reposts the same notification id, so progress,
 * success and failure all update one entry.
 */
package com.norveza.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norveza.cont2.R;

/** 更新下载的通知栏：3 进度(obj 百分比)，1 完成后安装，2 失败 */
class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			// obj must be an Integer from 0 to 100, because the bar's maximum is fixed at 100; for
			// example, 42 shows as 42%.
			int progress = (Integer) msg.obj;
			service.contentView.setProgressBar(R.id.update_progress, 100, progress, false);
			service.contentView.setTextViewText(R.id.update_progress_tv, progress + "%");
			service.notificationManager.notify(service.notificationId, service.notification);
			break;
		case 1:
			service.notificationManager.cancel(service.notificationId);
			UpdateService.installApk(service.apkFile, service);
			service.stopSelf();
			break;
		case 2:
			service.contentView.setTextViewText(R.id.update_progress_tv, "下载失败");
			service.notificationManager.notify(service.notificationId, service.notification);
			service.stopSelf();
			break;
		default:
			break;
		}
	}
}
