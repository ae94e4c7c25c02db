/*
 * Maps each key to one file in a single folder through the name generator. Keys are never
 * recorded, and this class never deletes files.
 */
package com.cc.cache.disc.impl;

import com.cc.cache.disc.DiscCacheAware;
import com.cc.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * 不限大小的磁盘缓存: one file per key in the cache folder, named by the generator.
 */
public class UnlimitedDiscCache implements DiscCacheAware {

	private final File cacheDir;
	private final FileNameGenerator fileNameGenerator;

	/**
	 * The folder is created here, since images are written into get(key) directly.
	 */
	public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
		this.cacheDir = cacheDir;
		this.fileNameGenerator = fileNameGenerator;
		// The result of mkdirs is ignored; it is also false when the folder already exists.
		cacheDir.mkdirs();
	}

	@Override
	public File get(String key) {
		// Two keys that generate the same name share one file.
		return new File(cacheDir, fileNameGenerator.generate(key));
	}

	/**
	 * The file already sits under get(key) and there is no size limit to keep, so nothing is
	 * recorded.
	 */
	@Override
	public void put(String key, File file) {
	}
}
