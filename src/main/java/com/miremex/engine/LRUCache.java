/*
 * A bounded map built on LinkedHashMap's eviction hook: after each insertion it drops the eldest
 * entry once the size goes over the limit.
 */
package com.miremex.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map of at most maxSize entries that drops the least recently used (or oldest) one when full. */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	/**
	 * @param maxSize the most entries kept
	 * @param accessOrder true: drop the least recently used; false: the least recently added
	 */
	public LRUCache(int maxSize, float loadFactor, boolean accessOrder) {
		// The accessOrder flag given to LinkedHashMap decides whether reading an entry moves it to
		// the young end.
		super(maxSize, loadFactor, accessOrder);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// With maxSize 2, a third put makes this true, so the first entry is removed.
		return size() > maxSize;
	}
}
