/*
 * Wraps an LRUCache behind two methods synchronized on this cache. Both map the caller's key
 * through keyOf first, so a get finds a value put under any key that keyOf maps to an equal value.
 */
package com.miremex.engine.gis;

import com.miremex.engine.LRUCache;

import java.util.Map;
import java.util.function.Function;

/**
 * A cache of at most maxSize values, the least recently used dropped first; keys are compared by
 * what keyOf makes of them (arrays have no equality of their own). Threads may use it at once.
 */
public class MapDBCache<K, V> {
	private final Map<Object, V> map;
	private final Function<K, Object> keyOf;

	public MapDBCache(int maxSize, Function<K, Object> keyOf) {
		map = new LRUCache<>(maxSize, 0.75f, true);
		this.keyOf = keyOf;
	}

	public synchronized V get(K key) {
		return map.get(keyOf.apply(key));
	}

	public synchronized void put(K key, V value) {
		map.put(keyOf.apply(key), value);
	}
}
