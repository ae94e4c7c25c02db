/*
 * One shared Universal Image Loader options object that keeps decoded images in the memory cache.
 */
package com.zalratec.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** The display options shared by the ad images. */
public class ImageLoaderUtils {

	public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
}
