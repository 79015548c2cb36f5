/*
 * A caller asks for a tile's image by x, y and zoom, registers a listener, and asks again once the
 * listener hears that an image arrived.
 */
package com.miremex.engine.gis;

import java.awt.image.BufferedImage;

/** Gives tile images, loading the missing ones in the background and telling when they arrive. */
public interface ILegacyTileImageProvider {
	/** The tile's image as far as it is loaded now (null or a stand-in image when not yet). */
	BufferedImage getImage(int x, int y, int zoom);

	void addImageLoadedListener(ILegacyTileImageLoadedListener listener);

	void removeImageLoadedListener(ILegacyTileImageLoadedListener listener);
}
