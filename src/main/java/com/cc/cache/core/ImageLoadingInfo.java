/*
 * Bundles what one load request needs into final fields that the loading and display tasks read
 * directly. The memory cache key is derived once here from the uri and the size. The lock comes
 * from the caller and is not created here.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cc.asyncTask.AsyncTaskListener;
import com.cc.cache.utils.MemoryCacheUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一次图片加载请求的信息. The view is held weakly so a pending request does not keep it alive;
 * loadImage passes no view and no size.
 */
final class ImageLoadingInfo {
	final String uri;
	final String memoryCacheKey;
	final WeakReference<ImageView> imageView;
	final ImageSize targetSize;
	final ImageCacheOption options;
	final AsyncTaskListener<Bitmap> listener;
	final ReentrantLock loadFromUriLock;

	public ImageLoadingInfo(String uri, ImageView imageView, ImageSize targetSize, ImageCacheOption options,
			AsyncTaskListener<Bitmap> listener, ReentrantLock loadFromUriLock) {
		this.uri = uri;
		this.imageView = new WeakReference<ImageView>(imageView);
		this.targetSize = targetSize;
		// The same uri with different sizes gets different keys, e.g. "a.png_100x80"; a null size
		// keys by the uri alone.
		this.memoryCacheKey = MemoryCacheUtil.generateKey(uri, targetSize);
		this.options = options;
		this.listener = listener;
		this.loadFromUriLock = loadFromUriLock;
	}
}
