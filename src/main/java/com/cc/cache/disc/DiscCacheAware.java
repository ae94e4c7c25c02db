package com.cc.cache.disc;

import java.io.File;

/**
 * 磁盘缓存接口
 */
public interface DiscCacheAware {

	/**
	 * Returns the cache file of the key, also when it does not exist yet, so callers can write
	 * the image into it.
	 */
	File get(String key);

	/**
	 * Called after the file of the key has been written.
	 */
	void put(String key, File file);
}
