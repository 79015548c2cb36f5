/*
 * Builds tile URLs in two ways. of substitutes zoom, x and y into fixed templates. local reads the
 * tile source preference on every call and hands it to of, so a changed preference takes effect at
 * the next tile.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexRuntimePreferences;

import java.io.File;

/** Gives the URL of each map tile (x, y at a zoom level, the z/x/y scheme) of a tile source. */
public interface ITileURLProvider {
	String getSourceName();

	/** The tile's URL, or null when the source has none. */
	String getTileURL(int x, int y, int zoom);

	/**
	 * A provider of URLs made from templates, in which "{z}", "{x}" and "{y}" stand for the tile;
	 * with several templates (mirrors), the tiles take them in turn.
	 */
	static ITileURLProvider of(String sourceName, String... templates) {
		return new ITileURLProvider() {
			@Override
			public String getSourceName() {
				return sourceName;
			}

			@Override
			public String getTileURL(int x, int y, int zoom) {
				// No templates, or a null first one, means the source has no URLs.
				if (templates.length == 0 || templates[0] == null) {
					return null;
				}
				// The mirror is picked by (x + y) modulo the template count, and floorMod keeps
				// the index non-negative; with two templates, tile 3,4 gives 7 mod 2 = 1, the
				// second.
				return templates[Math.floorMod(x + y, templates.length)].replace("{z}", Integer.toString(zoom))
						.replace("{x}", Integer.toString(x)).replace("{y}", Integer.toString(y));
			}
		};
	}

	/**
	 * The provider of a named source on this machine: its URLs come from the tile source setting
	 * (MireMexRuntimePreferences.getTileSource) when asked, a folder of z/x/y.png images or a URL
	 * template.
	 */
	static ITileURLProvider local(String sourceName) {
		return new ITileURLProvider() {
			@Override
			public String getSourceName() {
				return sourceName;
			}

			@Override
			public String getTileURL(int x, int y, int zoom) {
				String source = MireMexRuntimePreferences.getTileSource();
				if (source == null || source.isEmpty()) {
					return null;
				}
				String folder = new File(source).toURI().toString();
				// A source containing a brace is taken as a template. Otherwise it is a folder,
				// and a slash is added before z/x/y.png only when its file URI lacks one;
				// File.toURI ends with a slash only for an existing directory.
				String template = source.contains("{") ? source : folder + (folder.endsWith("/") ? "" : "/") + "{z}/{x}/{y}.png";
				return of(sourceName, template).getTileURL(x, y, zoom);
			}
		};
	}
}
