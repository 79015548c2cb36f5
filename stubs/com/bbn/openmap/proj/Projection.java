/*
 * Replacement of OpenMap's com.bbn.openmap.proj.Projection (no registry serves OpenMap), written
 * from its callers: a map projection between latitude/longitude in degrees and window pixels.
 */
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/** A map projection onto a window of pixels at a scale (1 : scale). */
public interface Projection {
	/** The window pixel of a place: x to the right, y down. */
	Point2D forward(double lat, double lon);

	/** The place of a window pixel: longitude in x, latitude in y, in degrees. */
	Point2D inverse(double x, double y);

	float getScale();

	/** The largest scale (farthest out): there the world just fills the window's width. */
	float getMaxScale();

	/** The smallest scale (nearest in). */
	float getMinScale();

	int getWidth();

	int getHeight();
}
