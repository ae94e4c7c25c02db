/*
 * A main-looper handler through which background work on the author book list drives that list's
 * views; each message code selects one UI step of the activity.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norveza.cont2.R;

/**
 * 作者书籍Handler：0 初始化，1 刷新列表，2 首页加载失败，3 加载更多失败
 */
class AuthorListHandler extends Handler {
	private final AuthorListActivity activity;

	AuthorListHandler(AuthorListActivity activity) {
		// Bound to the main looper, so messages sent from worker threads run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initView();
			break;
		case 1:
			// A successful refresh hides any error view left by an earlier failure.
			activity.findViewById(R.id.include_error).setVisibility(View.GONE);
			activity.refreshList();
			break;
		case 2:
			activity.loadingView.setVisibility(View.GONE);
			activity.findViewById(R.id.include_error).setVisibility(View.VISIBLE);
			break;
		case 3:
			// Only the footer shows the failure, so the items already loaded stay visible.
			activity.footerView.showLoadFailed();
			break;
		}
	}
}
