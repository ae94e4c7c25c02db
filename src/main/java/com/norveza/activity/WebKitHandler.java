/*
 * Runs web-window UI work on the main thread for posted messages. Codes 1 and 2 carry a
 * TxtDownload in obj for the redownload prompt or a download request. Codes 3 to 5 hide or show
 * the jump and redownload prompts. Codes 6 and 7 toast the page's source address.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.common.utils.ToastUtil;
import com.norveza.database.model.TxtDownload;

/**
 * 网页窗口Handler：1 提示重新下载，2 开始下载，3 隐藏跳转下载提示，4 隐藏重新下载提示，5 显示跳转下载提示，
 * 6/7 显示页面来源地址
 */
class WebKitHandler extends Handler {
	private final WebKitActivity activity;

	WebKitHandler(WebKitActivity activity) {
		// Bound to the main looper, so messages sent from background threads are still handled
		// where views may be touched.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			WebKitActivity.showRedownload(activity, (TxtDownload) msg.obj);
			break;
		case 2:
			WebKitActivity.requestDownload(activity, (TxtDownload) msg.obj);
			break;
		case 3:
			WebKitActivity.showJumpToast(activity, false);
			break;
		case 4:
			WebKitActivity.setRedownToastVisible(activity, false);
			break;
		case 5:
			WebKitActivity.showJumpToast(activity, true);
			break;
		case 6:
		case 7:
			if (!TextUtils.isEmpty(activity.sourceUrl)) {
				ToastUtil.show(activity, "来源：" + activity.sourceUrl);
			}
			// clearSourceUrl runs after every 6 or 7 message, even when the address was empty and
			// no toast was shown.
			WebKitActivity.clearSourceUrl(activity);
			break;
		}
	}
}
