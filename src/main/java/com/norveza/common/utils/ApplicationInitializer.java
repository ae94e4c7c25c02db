/*
 * Registers three named image-cache options with the shared ImageManager, all caching in memory
 * and on disc, at most once per process. The stub and empty-url images come from the app's default
 * book drawable.
 */
package com.norveza.common.utils;

import android.content.Context;

import com.cc.cache.ImageManager;
import com.cc.cache.core.ImageCacheOption;
import com.norveza.cont2.R;

/**
 * 图片加载初始化: registers the image cache options used by the screens, once per process.
 * "default" and "cover" show the default book image while loading and for an empty url;
 * "bigPictrue" (the book cover page) shows nothing meanwhile.
 */
public class ApplicationInitializer {

	/**
	 * Read and written only inside the synchronized init, so concurrent first calls register the
	 * options once.
	 */
	private static boolean initialized;

	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		// Set before the options are added, so a later call returns early even if a builder below
		// throws.
		initialized = true;
		ImageManager manager = ImageManager.getInstance();
		manager.addImageCacheOption(new ImageCacheOption.Builder("default").cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.icon_def_bookimg_list).showImageForEmptyUri(R.drawable.icon_def_bookimg_list)
				.build());
		manager.addImageCacheOption(new ImageCacheOption.Builder("cover").cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.icon_def_bookimg_list).showImageForEmptyUri(R.drawable.icon_def_bookimg_list)
				.build());
		manager.addImageCacheOption(new ImageCacheOption.Builder("bigPictrue").cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().build());
	}
}
