/*
 * Holds the fixed settings of a named cache: whether entries go to memory and/or disc, the cache
 * objects used for each, and a delay before loading. Values are gathered in the nested Builder,
 * whose self-typed parameter E lets a subclass builder chain inherited setters and still get its
 * own type back. ImageCacheOption.Builder.build() shows the order: call
 * initEmptyAttributeIfNeeded() to create caches that were asked for but not supplied, then pass
 * the builder to the protected constructor, which copies each field once.
 */
package com.cc.cache.core;

import android.text.TextUtils;

import com.cc.cache.disc.DiscCacheAware;
import com.cc.cache.disc.impl.UnlimitedDiscCache;
import com.cc.cache.disc.naming.FileNameGenerator;
import com.cc.cache.disc.naming.HashCodeFileNameGenerator;
import com.cc.cache.memory.MemoryCacheAware;
import com.cc.cache.memory.impl.LRULimitedMemoryCache;

import java.io.File;

/**
 * Determine all necessary features
 * 
 */
public abstract class CacheOption<T> {
	/**
	 * Name taken from the builder, whose constructor rejects a null or empty name.
	 */
	final String mOptionName;
	final boolean mCacheInMemory;
	final boolean mCacheOnDisc;
	final DiscCacheAware mDiscCache;
	/**
	 * Null only when no memory cache was supplied and memory caching was off; a supplied cache is
	 * kept even with the flag off.
	 */
	final MemoryCacheAware<String, T> mMemoryCache;
	final int mDelayBeforeLoading;

	protected CacheOption(Builder<?, T> builder) {
		mOptionName = builder.cacheName;
		mCacheInMemory = builder.cacheInMemory;
		mCacheOnDisc = builder.cacheOnDisc;
		mDiscCache = builder.discCache;
		mMemoryCache = builder.memoryCache;
		mDelayBeforeLoading = builder.delayBeforeLoading;
	}

	public String getCacheOptionName() {
		return mOptionName;
	}

	public int getDelayBeforeLoading() {
		return mDelayBeforeLoading;
	}

	public DiscCacheAware getDiscCache() {
		return mDiscCache;
	}

	public MemoryCacheAware<String, T> getMemoryCache() {
		return mMemoryCache;
	}

	public boolean isCacheInMemory() {
		return mCacheInMemory;
	}

	public boolean isCacheOnDisc() {
		return mCacheOnDisc;
	}

	/**
	 * Zero and negative delays both count as no delay.
	 */
	public boolean isDelayBeforeLoading() {
		return mDelayBeforeLoading > 0;
	}

	public static class Builder<E extends Builder, T> {

		/**
		 * 2 * 1024 * 1024 = 2097152, the limit handed to the default LRU memory cache.
		 */
		protected static final int DEFAULT_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;

		protected String cacheName;

		// Typed reference to this builder, returned by the chained setters
		protected E realObj;

		protected boolean cacheInMemory = false;
		protected boolean cacheOnDisc = false;
		protected MemoryCacheAware<String, T> memoryCache = null;
		protected DiscCacheAware discCache = null;
		protected FileNameGenerator discCacheFileNameGenerator = null;

		/**
		 * 开始加载之前需要delay多长时间
		 */
		int delayBeforeLoading = 0;

		public Builder(String cacheName) {
			if (TextUtils.isEmpty(cacheName)) {
				throw new IllegalArgumentException("Option的名字不能为空");
			}

			this.cacheName = cacheName;
			// Unchecked cast that holds only when a subclass names itself as E, as
			// ImageCacheOption.Builder does.
			this.realObj = (E) this;

		}

		/**
		 * Fills the default caches and returns null; a subclass overrides it to return its
		 * concrete option.
		 */
		protected Object build() {
			initEmptyAttributeIfNeeded();
			return null;
		}

		public E cacheInMemory() {
			cacheInMemory = true;
			return realObj;
		}

		public E cacheOnDisc() {
			cacheOnDisc = true;
			return realObj;
		}

		/**
		 * Cache objects are copied by reference, so the new option shares the same memory and disc
		 * caches; the name and the file name generator stay this builder's own.
		 */
		public E cloneFrom(CacheOption<T> option) {
			this.cacheInMemory = option.mCacheInMemory;
			this.cacheOnDisc = option.mCacheOnDisc;
			this.memoryCache = option.mMemoryCache;
			this.discCache = option.mDiscCache;
			this.delayBeforeLoading = option.mDelayBeforeLoading;
			return realObj;
		}

		public E delayBeforeLoading(int delayInMillis) {
			this.delayBeforeLoading = delayInMillis;
			return realObj;
		}

		public E discCache(DiscCacheAware discCache) {
			this.discCache = discCache;
			return realObj;
		}

		public E discCacheFileNameGenerator(FileNameGenerator discCacheFileNameGenerator) {
			this.discCacheFileNameGenerator = discCacheFileNameGenerator;
			return realObj;
		}

		/**
		 * Fills only gaps left by the setters. A memory cache is created only if memory caching
		 * was requested and none was given; likewise a disc cache, in a folder named after the
		 * option under the temp folder (the app cache folder on Android).
		 */
		void initEmptyAttributeIfNeeded() {
			if (memoryCache == null && cacheInMemory) {
				memoryCache = new LRULimitedMemoryCache<String, T>(DEFAULT_MEMORY_CACHE_SIZE);
			}
			// Set before the disc cache step below, which passes the generator to
			// UnlimitedDiscCache; it is defaulted even when disc caching is off.
			if (discCacheFileNameGenerator == null) {
				discCacheFileNameGenerator = new HashCodeFileNameGenerator();
			}
			if (discCache == null && cacheOnDisc) {
				discCache = new UnlimitedDiscCache(new File(System.getProperty("java.io.tmpdir"), cacheName),
						discCacheFileNameGenerator);
			}
		}

		public E memoryCache(MemoryCacheAware<String, T> memoryCache) {
			this.memoryCache = memoryCache;
			return realObj;
		}
	}
}
