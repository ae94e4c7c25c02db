/*
 * Hides the cover page's loading indicator once the bitmap task ends. Success and failure both
 * post this same object to the UI thread, where run sets the indicator to GONE.
 */
package com.norveza.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.cc.asyncTask.AsyncTaskFailReason;
import com.cc.asyncTask.SimpleAsyncTaskListener;
import com.norveza.cont2.R;

/** 封面图加载结束（成功或失败）后隐藏加载提示；回调可能在工作线程，故转到UI线程 */
class CoverImageLoadingListener extends SimpleAsyncTaskListener<Bitmap> implements Runnable {
	final BookCoverActivity activity;

	CoverImageLoadingListener(BookCoverActivity activity) {
		this.activity = activity;
	}

	/**
	 * The bitmap itself is ignored here; only the indicator changes, whether or not the image
	 * loaded.
	 */
	@Override
	public void onAsyncTaskComplete(Bitmap result) {
		activity.runOnUiThread(this);
	}

	@Override
	public void onAsyncTaskFailed(AsyncTaskFailReason reason) {
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		activity.findViewById(R.id.bookcover_iv_loading).setVisibility(View.GONE);
	}
}
