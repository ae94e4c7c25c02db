/*
 * Implements every AsyncTaskListener<Bitmap> callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;

import com.cc.asyncTask.AsyncTaskFailReason;
import com.cc.asyncTask.AsyncTaskListener;

/**
 * 主要是让继承的类不需要去实现接口的所有方法
 * <b>继承这个类</b>,然后实现方法你期望抽象<br />
 * 
 * 
 */
public class SimpleImageLoadingListener implements
		AsyncTaskListener<Bitmap> {

	@Override
	public void onAsyncTaskStart() {
		// Empty implementation
	}

	@Override
	public void onAsyncTaskCancelled() {
		// Empty implementation
	}

	/**
	 * Does nothing, so a failure LoadBitmapTask reports is dropped unless a subclass overrides
	 * this.
	 */
	@Override
	public void onAsyncTaskFailed(AsyncTaskFailReason failReason) {
		// Empty implementation
	}

	@Override
	public void onAsyncTaskComplete(Bitmap result) {
		// Empty implementation
	}

	@Override
	public void onAsyncTaskProgress(int progress) {
		// Empty implementation
	}
}
