/*
 * Looks up a tile in a folder tree laid out as path/source name/zoom/x/y.png, taking the source
 * name from the URL provider; with a null path the cache always answers null.
 */
package com.miremex.engine.gis;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The tiles shipped with the program: path/source name/z/x/y.png files. */
public class BuiltInTileCache {
	private final String path;
	private final ITileURLProvider provider;

	public BuiltInTileCache(String path, ITileURLProvider provider) {
		this.path = path;
		this.provider = provider;
	}

	/** The tile's bytes, or null when the cache lacks it. */
	public byte[] get(int x, int y, int zoom) {
		if (path == null) {
			return null;
		}
		Path file = Path.of(path, provider.getSourceName(), Integer.toString(zoom), Integer.toString(x), y + ".png");
		try {
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
