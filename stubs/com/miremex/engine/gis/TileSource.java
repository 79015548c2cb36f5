/*
 * Stand-in for the engine's map tile source (the tile server is outside this program): tiles come
 * from the built-in tile cache, then this source's cache, then the URL of the tile URL provider,
 * which TileDownloader fetches from this machine only (a folder, or a server on the loopback
 * address). Missing tiles are loaded in the background; the listeners are told when one arrives.
 */
package com.miremex.engine.gis;

import com.miremex.engine.LRUCache;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.internal.webserver.tiles.TileDownloader;
import com.miremex.engine.presentation.LegacyShapeGISMapStuff;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** The tile images of one tile URL provider. */
public class TileSource implements ILegacyTileImageProvider {
	private static final int TIMEOUT_MS = 5000;

	private final ITileURLProvider urlProvider;
	private final BuiltInTileCache builtIn;
	private final Map<String, BufferedImage> images = Collections.synchronizedMap(new LRUCache<>(200, 0.75f, true));
	/** Tiles being loaded, and tiles that could not be had (not asked again). */
	private final Set<String> loading = ConcurrentHashMap.newKeySet();
	private final Set<String> missing = ConcurrentHashMap.newKeySet();
	private final LegacyShapeGISMapStuff.ALListenerList<ILegacyTileImageLoadedListener> listeners = new LegacyShapeGISMapStuff.ALListenerList<>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Map tiles");
		t.setDaemon(true);
		return t;
	});

	public TileSource(ITileURLProvider urlProvider) {
		this.urlProvider = urlProvider;
		builtIn = new BuiltInTileCache(MireMexRuntimePreferences.getBuiltInTileCachePath(), urlProvider);
	}

	@Override
	public BufferedImage getImage(int x, int y, int zoom) {
		String key = zoom + "/" + x + "/" + y;
		BufferedImage image = images.get(key);
		if (image == null && !missing.contains(key) && loading.add(key)) {
			executor.execute(() -> load(x, y, zoom, key));
		}
		return image;
	}

	private void load(int x, int y, int zoom, String key) {
		try {
			int[] cacheKey = { x, y, zoom };
			MapDBCache<int[], byte[]> cache = MireMexMapDB.instance().getTileCache(urlProvider.getSourceName());
			byte[] data = builtIn.get(x, y, zoom);
			if (data == null) {
				data = cache.get(cacheKey);
			}
			if (data == null) {
				data = TileDownloader.downloadFile(urlProvider.getTileURL(x, y, zoom), TIMEOUT_MS, TIMEOUT_MS, null, null, true);
				if (data != null) {
					cache.put(cacheKey, data);
				}
			}
			BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				missing.add(key);
				return;
			}
			images.put(key, image);
			listeners.forEach(ILegacyTileImageLoadedListener::imageLoaded);
		} catch (IOException e) {
			missing.add(key);
		} finally {
			loading.remove(key);
		}
	}

	/** Whether tiles are being loaded now. */
	public boolean isLoading() {
		return !loading.isEmpty();
	}

	@Override
	public void addImageLoadedListener(ILegacyTileImageLoadedListener listener) {
		listeners.addImpl(listener);
	}

	@Override
	public void removeImageLoadedListener(ILegacyTileImageLoadedListener listener) {
		listeners.removeImpl(listener);
	}

	/** Stops loading; no listener is told any more. */
	public void dispose() {
		listeners.clear();
		executor.shutdownNow();
	}
}
