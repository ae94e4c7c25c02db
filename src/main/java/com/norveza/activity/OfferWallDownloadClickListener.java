/*
 * Handles the app detail's download button. It opens the app when the app is installed and the
 * button shows the installed label; otherwise it asks UpdateService to download from the item's
 * URL and shows a toast. Nothing happens before offerWallItem is loaded.
 */
package com.norveza.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norveza.model.bean.OfferWallItem;
import com.norveza.service.UpdateService;

/**
 * 应用详情的下载按钮：已安装且无更新时打开该应用，否则由 UpdateService 下载安装包并打开安装界面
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
		// Both conditions are needed: a launch intent must exist and the label must be the
		// installed text. The tapped view must be a TextView for this cast.
		if (launch != null && "已 安 装".equals(((TextView) v).getText().toString())) {
			activity.startActivity(launch);
			return;
		}
		activity.startService(new Intent(activity, UpdateService.class).putExtra("url", item.getDownloadUrl()));
		activity.showToast("开始下载" + item.getName());
	}
}
