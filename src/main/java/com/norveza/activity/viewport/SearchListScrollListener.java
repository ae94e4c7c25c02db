/*
 * SearchListView places this listener in front of the caller's own scroll listener. It records in
 * the list's dragging field whether a finger is scrolling it, then forwards both callbacks if a
 * listener was given.
 */
package com.norveza.activity.viewport;

import android.widget.AbsListView;

/**
 * 包装列表的滚动监听，并记录列表是否正被拖动
 */
class SearchListScrollListener implements AbsListView.OnScrollListener {
	private final SearchListView listView;
	private final AbsListView.OnScrollListener listener;

	SearchListScrollListener(SearchListView listView, AbsListView.OnScrollListener listener) {
		this.listView = listView;
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only touch scrolling counts; once the finger lifts into a fling or the list goes idle,
		// dragging becomes false.
		listView.dragging = scrollState == SCROLL_STATE_TOUCH_SCROLL;
		// The wrapped listener may be null, in which case only dragging is tracked.
		if (listener != null) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listener != null) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
