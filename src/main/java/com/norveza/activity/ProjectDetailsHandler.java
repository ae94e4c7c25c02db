/*
 * Drives the topic page on the UI thread: code 0 sets up views and starts loading, 1 shows the
 * loaded data, and 2 shows the error state.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

import com.norveza.callback.DataCallback;
import com.norveza.common.UiHandler;

/**
 * 专题页Handler：0 初始化并加载，1 显示数据，2 加载失败
 */
class ProjectDetailsHandler extends UiHandler {
	private final ProjectDetailsActivity activity;

	ProjectDetailsHandler(ProjectDetailsActivity activity, DataCallback callback) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.initViews();
			break;
		case 1:
			activity.loadSuccess();
			break;
		case 2:
			// Loading is hidden as the error layout appears, so the two states don't show at once.
			activity.loadingLayout.setVisibility(View.GONE);
			activity.errorLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
