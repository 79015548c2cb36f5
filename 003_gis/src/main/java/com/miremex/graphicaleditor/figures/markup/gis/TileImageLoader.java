package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.LRUCache;
import com.miremex.engine.gis.MireMexMapDB;
import com.miremex.engine.gis.BuiltInTileCache;
import com.miremex.engine.gis.ILegacyTileImageLoadedListener;
import com.miremex.engine.gis.ILegacyTileImageProvider;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.MapDBCache;
import com.miremex.engine.internal.webserver.tiles.TileDownloader;
import com.miremex.engine.presentation.LegacyShapeGISMapStuff;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

/**
 * Лоадер тайлов для получения данных по заданному источнику ({@link ITileURLProvider}) 
 *
 */
@Deprecated
class TileImageLoader implements ILegacyTileImageProvider {

	private static final int TILE_SIZE = 256;

	/**
	 * This image is shared by all loaders and is refilled white each time a loader is constructed.
	 */
	private static final BufferedImage BLANK_TILE = LegacyShapeGISMapStuff.createBufferedImage(TILE_SIZE, TILE_SIZE, true);

	private static final int MAX_PARENT_LEVELS = 4;
	private static final long RETRY_DELAY_MS = 10000;

	/**
	 * One retry slot is shared by all failed tiles of this loader. Its initial value is the
	 * construction time, so the first retry can start immediately.
	 */
	private AtomicLong nextRetryTime = new AtomicLong(System.currentTimeMillis());

	// Tile data cache of this source, created lazily
	private volatile MapDBCache<int[], byte[]> tileCache;

	// LRU in-memory cache of decoded images, synchronized for thread-safe access across worker threads
	private final Map<String, BufferedImage> imageMemoryCache = Collections.synchronizedMap(new LRUCache<>(200, 1f, true));

	private final BuiltInTileCache diskCache;

	// Worker pool for tile downloads
	private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(
			Math.max(Runtime.getRuntime().availableProcessors() - 1, 1)
	);

	private final ITileURLProvider urlProvider;

	private final LegacyShapeGISMapStuff.ALListenerList<ILegacyTileImageLoadedListener> listeners = new LegacyShapeGISMapStuff.ALListenerList<>();

	// Tiles currently being downloaded; prevents launching duplicate download tasks for the same tile
	private final Set<String> loadingKeys = ConcurrentHashMap.newKeySet();
	// Tiles whose image in imageMemoryCache is an upscaled parent-tile placeholder
	private final Set<String> loadedKeys = ConcurrentHashMap.newKeySet();
	// Tiles whose last load failed; they are read from the built-in cache and retried with a delay
	private final Set<String> failedKeys = ConcurrentHashMap.newKeySet();

	public TileImageLoader(ITileURLProvider urlProvider) {
		this.urlProvider = urlProvider;
		diskCache = new BuiltInTileCache(MireMexRuntimePreferences.getBuiltInTileCachePath(), urlProvider);

		initBlankTile();
	}

	public final ITileURLProvider getTileURLProvider() {
		return urlProvider;
	}

	private BufferedImage decodeImage(byte[] buf) {
		if (buf != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			try {
				return ImageIO.read(bais);
			} catch (IOException e) {
				// unreadable data is treated as missing
			}
		}
		return null;
	}

	private void initBlankTile() {
		Graphics2D g = BLANK_TILE.createGraphics();
		try {
			g.setPaint(new Color(255, 255, 255, 255));
			g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
		} finally {
			g.dispose();
		}
	}

	/**
	 * Cancel all loading tasks
	 */
	public void cancelLoading() {
		// Only queued tasks are dropped, and running downloads continue. Clearing loadingKeys
		// allows the same tiles to be queued again while those downloads still run.
		executor.getQueue().clear();
		executor.purge();
		loadingKeys.clear();
	}

	/**
	 * Get the cached tile data
	 *
	 *
	 * @return the tile bytes for xTile, yTile, zoom, or null if absent or the cache fails
	 */
	public final byte[] getFromCache(int xTile, int yTile, int zoom) {
		int[] key = new int[] { xTile, yTile, zoom };

		byte[] ret = null;

		try {
			// Any failure of the cache is swallowed, and a null result leads loadTile to download
			// the tile.
			ret = getTileCache2().get(key);
		} catch (Throwable e) {
		}

		return ret;
	}

	private final Set<Class<? extends Throwable>> loggedErrorTypes = ConcurrentHashMap.newKeySet();

	public BufferedImage getImage(int xTile, int yTile, int zoom) {
		String key = tileKey(xTile, yTile, zoom);
		BufferedImage tile = imageMemoryCache.get(key);

		// A parent-tile placeholder counts as not loaded, so the real tile is still requested.
		boolean imageLoaded = tile != null && !loadedKeys.contains(key);

		if (!imageLoaded && !loadingKeys.contains(key)) {
			boolean shouldLoad = true;
			if (failedKeys.contains(key)) {
				// Previous load failed: retry at most once per RETRY_DELAY_MS
				long now = System.currentTimeMillis();
				long retryTime = nextRetryTime.get();
				// compareAndSet lets only one caller claim each retry window; the others skip
				// loading.
				if (retryTime >= now || !nextRetryTime.compareAndSet(retryTime, now + RETRY_DELAY_MS)) {
					shouldLoad = false;
				}
			}
			if (shouldLoad) {
				loadingKeys.add(key);
				executor.execute(() -> {
					try {
						loadTile(xTile, yTile, zoom, key);
					} catch (Throwable t) {
						// Each Throwable class is logged once per loader.
						if (loggedErrorTypes.add(t.getClass())) {
							Logger.log(t);
						}
					} finally {
						loadingKeys.remove(key);
					}
				});
			}
		}

		// A placeholder built from a parent is returned at once and marked in loadedKeys, so a
		// later real load replaces it.
		if (tile == null) {
			tile = createFromParentTile(xTile, yTile, zoom);
			if (tile != null) {
				imageMemoryCache.put(key, tile);
				loadedKeys.add(key);
				return tile;
			}
		}

		// For failed tiles, the built-in cache is read and decoded on every call.
		if (failedKeys.contains(key)) {
			tile = decodeImage(diskCache.get(xTile, yTile, zoom));
		}
		return (tile != null) ? tile : BLANK_TILE;
	}

	// runs in a worker thread from the executor
	private void loadTile(int xTile, int yTile, int zoom, String key) {
		byte[] imgData = getFromCache(xTile, yTile, zoom);
        // A download happens only when the source's cache has no entry.
        if (imgData == null) {
			String url = urlProvider.getTileURL(xTile, yTile, zoom);

			Supplier<Set<String>> propsSupplier = null;
			UnaryOperator<String> propsProvider = null;

			// Send the configured browser User-Agent, if any
			String ua = MireMexPreferences.getPreferenceStore().getString("MireMex.BrowserUserAgent");
			if (!StringUtilities.isEmpty(ua)) {
				propsSupplier = () -> Collections.singleton("User-Agent");
				propsProvider = value -> value.equals("User-Agent") ? ua : null;
			}

			imgData = TileDownloader.downloadFile(
					url,
					15000,
					15000,
					propsSupplier,
					propsProvider,
					"MireMex".equals(urlProvider.getSourceName())
			);

            if (imgData != null && decodeImage(imgData) != null) {
				putToCache(xTile, yTile, zoom, imgData);
			}
        }

		BufferedImage loaded = decodeImage(imgData);
		if (loaded == null) {
			// Decoding failed: mark the tile as failed so the built-in cache is used
			failedKeys.add(key);
			return;
		}
		// a successful load clears all failed keys
		if (failedKeys.remove(key)) {
			failedKeys.clear();
		}
		imageMemoryCache.put(key, loaded);
		loadedKeys.remove(key); // the cached image is no longer a placeholder
		// This key is removed before listeners run, so isLoading() no longer counts this tile
		// during their callbacks.
		loadingKeys.remove(key);
		notifyListeners();
	}

	@MireMexInternalAPI
	public boolean isLoading() {
		return !loadingKeys.isEmpty();
	}

	/**
	 * Walks up the zoom pyramid until it finds a parent tile already in
	 * imageMemoryCache, then bilinear-scales the matching quadrant into a new tile image.
	 * Returns null if the tile indices are negative or no cached ancestor is found within
	 * MAX_PARENT_LEVELS.
	 */
	private BufferedImage createFromParentTile(int xTile, int yTile, int zoom) {
		// Negative indices cannot be mapped to parents by shifting.
		if (xTile < 0 || yTile < 0) return null;

		int size = TILE_SIZE;
		int marginX = 0;
		int marginY = 0;

		// The search goes up at most 4 levels and never below zoom 0. Example: zoom 10 searches 9
		// down to 6.
		final int minZoom = (zoom > MAX_PARENT_LEVELS) ? zoom - MAX_PARENT_LEVELS : 0;
		BufferedImage parentTile;

		do {
			zoom--;
			if (zoom < minZoom) {
				return null; // no cached ancestor
			}

			// Example: tile (5,3) two levels up gives parent (1,0), size 64 and margins (64,192),
			// which is the quadrant at column 1, row 3 of a 4 x 4 grid.
			if ((xTile & 1) == 1) marginX += TILE_SIZE;
			if ((yTile & 1) == 1) marginY += TILE_SIZE;

			xTile >>= 1;
			yTile >>= 1;
			size  >>= 1;
			marginX >>= 1;
			marginY >>= 1;

			parentTile = imageMemoryCache.get(tileKey(xTile, yTile, zoom));
		} while (parentTile == null);

		BufferedImage newImage = LegacyShapeGISMapStuff.createBufferedImage(TILE_SIZE, TILE_SIZE, true);

		// upscale the matching quadrant of the parent tile to full tile size
		Graphics2D g = (Graphics2D) newImage.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		g.drawImage(parentTile.getSubimage(marginX, marginY, size, size), 0, 0, TILE_SIZE, TILE_SIZE, null);

		return newImage;
	}

	/**
	 * Cache key for in-memory tile maps; distinct from the [x, y, zoom] int[] key
	 * used for the disk cache (see getFromCache).
	 */
	private String tileKey(int xTile, int yTile, int zoom) {
		// The key format is "zoom/x/y".
		return zoom + "/" + xTile + "/" + yTile;
	}

	private void putToCache(int xTile, int yTile, int zoom, byte[] value) {
		int[] n = new int[] { xTile, yTile, zoom };

		getTileCache2().put(n, value);
	}

	private void notifyListeners() {
		listeners.forEach(ILegacyTileImageLoadedListener::imageLoaded);
	}

	public void addImageLoadedListener(ILegacyTileImageLoadedListener l) {
		listeners.addImpl(l);
	}

	public void removeImageLoadedListener(ILegacyTileImageLoadedListener l) {
		listeners.removeImpl(l);
	}

	/**
	 * Double-checked locking on the volatile field opens the source's cache only once, on first
	 * use.
	 */
	private MapDBCache<int[], byte[]> getTileCache2() {
		if (tileCache == null) {
			synchronized (this) {
				if (tileCache == null) {
					tileCache = MireMexMapDB.instance().getTileCache(getTileURLProvider().getSourceName());
				}
			}
		}
		return tileCache;
	}

	@MireMexInternalAPI
	public void destroy() {
		if (!executor.isShutdown()) {
			// Running downloads are interrupted. After this, any getImage call that starts a load
			// gets a RejectedExecutionException from the executor's default policy.
			executor.shutdownNow();
		}
	}

}
