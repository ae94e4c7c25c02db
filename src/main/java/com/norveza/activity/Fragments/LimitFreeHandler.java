/*
 * Main-looper handler for the limited-free list. Case 0 sets up in a fixed order: views, then
 * footer, then cached books. Case 1 appends a page and case 3 shows the loading layout. Case 2 is
 * a first-page failure that shows the error view, while case 4 only marks the footer failed.
 */
package com.norveza.activity.Fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 限免Handler：0 初始化并显示缓存，1 显示新一页，2 首页失败，3 无缓存时等待网络，4 加载更多失败
 */
class LimitFreeHandler extends Handler {
	private final LimitFreeFragment fragment;

	LimitFreeHandler(LimitFreeFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			fragment.initViews();
			LimitFreeFragment.initFooter(fragment);
			LimitFreeFragment.loadCachedBooks(fragment);
			break;
		case 1:
			fragment.appendBooks();
			break;
		case 2:
			fragment.showErrorView();
			break;
		case 3:
			fragment.loadingLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			fragment.footerView.showLoadFailed();
			break;
		}
	}
}
