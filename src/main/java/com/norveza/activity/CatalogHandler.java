/*
 * Runs catalog-page UI steps by message code: 0 builds the list, 1 hides the error view before
 * showing the catalog, and 2 shows the error view. Any other code is ignored.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 目录页的消息：0初始化列表，1显示目录，2显示错误页 */
class CatalogHandler extends Handler {
	final BookCatalogActivity activity;

	CatalogHandler(BookCatalogActivity activity) {
		// Bound to the main looper, so messages sent from any thread reach the views on the UI
		// thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initListView();
			break;
		case 1:
			activity.showErrorView(false);
			activity.showCatalog();
			break;
		case 2:
			activity.showErrorView(true);
			break;
		default:
			break;
		}
	}
}
