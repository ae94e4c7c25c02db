/*
 * UI handler for the list. Case 0 builds the views and then shows cached books, and case 3 starts
 * a load.
 */
package com.norveza.activity.Fragments;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 排行列表Handler：0 初始化并显示缓存，1 加载失败，2 显示新数据，3 无缓存时请求
 */
class AllUiHandler extends UiHandler {
	private final BookSearchAllFragment fragment;

	AllUiHandler(BookSearchAllFragment fragment, DataCallback callback) {
		super(null);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			fragment.initViews();
			BookSearchAllFragment.loadCachedBooks(fragment);
			break;
		case 1:
			fragment.loadingView.setVisibility(View.GONE);
			// On failure the error view appears only when nothing is loaded, so cached books stay
			// on screen.
			if (fragment.loadedBooks.isEmpty()) {
				fragment.errorView.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			// New data resets paging: loadedBooks is cleared and pageIndex set to 0 before refresh
			// runs.
			fragment.loadedBooks.clear();
			fragment.pageIndex = 0;
			fragment.refresh();
			break;
		case 3:
			fragment.loadData();
			break;
		}
	}
}
