/*
 * The callback has no arguments, so it does not say which tile arrived.
 */
package com.miremex.engine.gis;

/** Told when a tile image arrived. */
public interface ILegacyTileImageLoadedListener {
	void imageLoaded();
}
