/*
 * Gives access to the image provider whose tiles a map draws.
 */
package com.miremex.engine.gis;

/** Makes the tiles of a map from the images of its provider. */
public interface ILegacyTileFactory {
	ILegacyTileImageProvider getTileImageProvider();
}
