/*
 * A process-wide holder that makes, on first request, one MapDBCache of up to 1000 tiles per
 * source name. Int array keys go through Arrays.toString, so {3, 4, 5} becomes "[3, 4, 5]" and a
 * new array with the same numbers hits the same entry.
 */
package com.miremex.engine.gis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The caches of the map data: a tile cache per tile source, keyed by {x, y, zoom}. */
public final class MireMexMapDB {
	private static final MireMexMapDB INSTANCE = new MireMexMapDB();
	private static final int TILES_PER_SOURCE = 1000;

	private final Map<String, MapDBCache<int[], byte[]>> tileCaches = new HashMap<>();

	private MireMexMapDB() {
	}

	public static MireMexMapDB instance() {
		return INSTANCE;
	}

	public synchronized MapDBCache<int[], byte[]> getTileCache(String sourceName) {
		// Synchronized, so two threads asking for a new source at once share one cache.
		return tileCaches.computeIfAbsent(sourceName, n -> new MapDBCache<int[], byte[]>(TILES_PER_SOURCE, Arrays::toString));
	}
}
