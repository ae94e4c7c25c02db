/*
 * Builds memory cache keys, so the same URI decoded for different target sizes is cached
 * separately.
 */
package com.cc.cache.utils;

import com.cc.cache.core.ImageSize;

/**
 * 内存缓存key工具
 */
public final class MemoryCacheUtil {

	private MemoryCacheUtil() {
	}

	/**
	 * The uri itself, or uri + "_" + width + "x" + height when a size is given.
	 */
	public static String generateKey(String imageUri, ImageSize targetSize) {
		if (targetSize == null) {
			return imageUri;
		}
		return imageUri + "_" + targetSize.getWidth() + "x" + targetSize.getHeight();
	}
}
