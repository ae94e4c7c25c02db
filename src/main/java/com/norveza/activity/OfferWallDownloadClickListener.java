package com.norveza.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norveza.common.UrlBuilder;
import com.norveza.model.bean.OfferWallItem;

/**
 * 应用详情的下载按钮：已安装且无更新时打开该应用，否则由系统下载安装包，完成后点通知安装
 */
class OfferWallDownloadClickListener implements View.OnClickListener {
	private final OfferWallItemActivity activity;

	OfferWallDownloadClickListener(OfferWallItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		OfferWallItem item = activity.offerWallItem;
		if (item == null) {
			return;
		}
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.packageName);
		if (launch != null && "已 安 装".equals(((TextView) v).getText().toString())) {
			activity.startActivity(launch);
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(UrlBuilder.toServerUrl(activity, item.getDownloadUrl())));
		request.setTitle(item.getName());
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, activity.packageName + ".apk");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		activity.showToast("开始下载" + item.getName());
	}
}
