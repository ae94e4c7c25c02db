/*
 * Runnable that puts a decoded bitmap into its ImageView through the option's displayer, skipping
 * the draw when the view has since been given a different load. It holds the view weakly, so a
 * pending task does not keep the view alive.
 */
package com.cc.cache.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cc.cache.core.displayer.BitmapDisplayer;

import java.lang.ref.WeakReference;

/**
 * Displays bitmap in UI thread
 * 
 * 用来在UI线程中显示bitmap
 */
final class DisplayBitmapTask implements Runnable {

	private final Bitmap bitmap;
	private final String memoryCacheKey;
	private final WeakReference<ImageView> imageView;
	private final BitmapDisplayer bitmapDisplayer;

	public DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo imageLoadingInfo) {
		this.bitmap = bitmap;
		imageView = imageLoadingInfo.imageView;
		memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		bitmapDisplayer = imageLoadingInfo.options.getDisplayer();
	}

	/**
	 * Compares the key this task was made for with the URI the loader now records for the view; a
	 * mismatch means the view was reused for another load.
	 */
	private boolean isViewWasReused() {
		String currentCacheKey = ImageLoader.getInstance().getLoadingUriForView(imageView.get());
		return !memoryCacheKey.equals(currentCacheKey);
	}

	@Override
	public final void run() {
		if (!isViewWasReused()) {
			if (imageView != null && imageView.get() != null) {
				bitmapDisplayer.display(bitmap, imageView.get());
			}
			ImageLoader.getInstance().cancelDisplayTask(imageView.get());

		}
	}
}
