/*
 * Runs only when the favorite request's loading dialog is cancelled, not on other dismissals, and
 * calls BookCoverActivity.onFavoriteRequestDone for this activity.
 */
package com.norveza.activity;

import android.content.DialogInterface;

/** 收藏请求的加载对话框被取消时，恢复收藏按钮 */
class FavoriteLoadingListener implements DialogInterface.OnCancelListener {
	final BookCoverActivity activity;

	FavoriteLoadingListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		BookCoverActivity.onFavoriteRequestDone(activity);
	}
}
