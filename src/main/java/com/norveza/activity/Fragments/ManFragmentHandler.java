/*
 * UI handler for the man page: 0 builds the views and 1 refreshes. On failure (2) the loading
 * layout is hidden, and the error layout appears only when cachedBooks is null or empty, so cached
 * content stays visible.
 */
package com.norveza.activity.Fragments;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 男生页Handler：0 初始化并显示缓存，1 显示新数据，2 加载失败（有缓存时保留缓存）
 */
class ManFragmentHandler extends UiHandler {
	private final ManFragment fragment;

	ManFragmentHandler(ManFragment fragment, DataCallback callback) {
		super(null);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			fragment.initViews();
			break;
		case 1:
			fragment.refresh();
			break;
		case 2:
			fragment.loadingLayout.setVisibility(View.GONE);
			if (fragment.cachedBooks == null || fragment.cachedBooks.isEmpty()) {
				fragment.errorLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
