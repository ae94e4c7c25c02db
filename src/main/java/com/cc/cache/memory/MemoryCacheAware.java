/*
 * A minimal key-value contract for the memory cache: lookup, insert-or-replace, and empty.
 */
package com.cc.cache.memory;

/**
 * 内存缓存接口
 */
public interface MemoryCacheAware<K, V> {

	V get(K key);

	void put(K key, V value);

	void clear();
}
