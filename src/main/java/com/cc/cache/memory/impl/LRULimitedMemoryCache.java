/*
 * Holds values in an access-ordered LinkedHashMap and keeps a running size total, all under the
 * instance lock. put corrects the total and then evicts from the front of the map until the total
 * fits.
 */
package com.cc.cache.memory.impl;

import android.graphics.Bitmap;

import com.cc.cache.memory.MemoryCacheAware;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 限制总大小的LRU内存缓存. A Bitmap counts its pixel bytes, a String two bytes per char, any
 * other value 1. When a put goes over the limit the least recently used entries are dropped;
 * a value larger than the limit is not kept.
 */
public class LRULimitedMemoryCache<K, V> implements MemoryCacheAware<K, V> {

	private final int sizeLimit;
	/**
	 * The sum of getSize over the stored values; only put and clear change it.
	 */
	private int cacheSize;
	/** access order: the eldest entry comes first */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);

	public LRULimitedMemoryCache(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	@Override
	public synchronized V get(K key) {
		return map.get(key);
	}

	@Override
	public synchronized void put(K key, V value) {
		// Replacing a key subtracts the old value's size first, so that entry is not counted
		// twice.
		V old = map.put(key, value);
		if (old != null) {
			cacheSize -= getSize(old);
		}
		cacheSize += getSize(value);
		// Iteration starts at the least recently used entry. E.g. with a limit of 100 and entries
		// of 40 and 40, putting 50 gives a total of 130, and dropping the first 40 gives 90. A
		// value that alone exceeds the limit ends up removed too, since it is last.
		Iterator<V> it = map.values().iterator();
		while (cacheSize > sizeLimit && it.hasNext()) {
			cacheSize -= getSize(it.next());
			it.remove();
		}
	}

	@Override
	public synchronized void clear() {
		map.clear();
		cacheSize = 0;
	}

	private int getSize(V value) {
		if (value instanceof Bitmap) {
			// Row bytes times rows, e.g. an ARGB_8888 bitmap of 100x50 has 400 bytes per row,
			// giving 20000.
			return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
		}
		return value instanceof String ? ((String) value).length() * 2 : 1;
	}
}
