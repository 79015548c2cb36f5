/*
 * Process-wide settings held in static volatile fields, each with a plain getter and setter. Any
 * thread may set a value at any time, and code reading the value later sees the update.
 */
package com.miremex.engine;

/**
 * Settings of the engine's runtime: where the built-in tile cache lies (path/source name/z/x/y.png),
 * where other map tiles come from and where routes are looked up. Tiles and routes come from this
 * machine only: the tile source is a folder of z/x/y images or a URL template of a server on this
 * machine ("{z}", "{x}" and "{y}" in it stand for the tile), the route server a URL on this
 * machine. Their first values come from the system properties miremex.tileSource and
 * miremex.routeServer.
 */
public final class MireMexRuntimePreferences {
	/**
	 * Has no initial value, so it stays null until setBuiltInTileCachePath is called.
	 */
	private static volatile String builtInTileCachePath;
	/**
	 * The system property is read once when the class loads; changing the property afterwards has
	 * no effect unless setTileSource is called.
	 */
	private static volatile String tileSource = System.getProperty("miremex.tileSource");
	/**
	 * Null when the miremex.routeServer property is not set.
	 */
	private static volatile String routeServer = System.getProperty("miremex.routeServer");

	private MireMexRuntimePreferences() {
	}

	public static String getBuiltInTileCachePath() {
		return builtInTileCachePath;
	}

	public static void setBuiltInTileCachePath(String path) {
		builtInTileCachePath = path;
	}

	/** The tile source: a folder or a URL template; null when unset (then only built-in tiles show). */
	public static String getTileSource() {
		return tileSource;
	}

	public static void setTileSource(String source) {
		tileSource = source;
	}

	public static String getRouteServer() {
		return routeServer;
	}

	public static void setRouteServer(String url) {
		routeServer = url;
	}
}
