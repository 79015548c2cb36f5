/*
 * Replacement of OpenMap's com.bbn.openmap.proj.Cylindrical (no registry serves OpenMap), written
 * from its callers: the world unrolled on a cylinder, so it repeats every planet circumference in
 * x, and a longitude is drawn on the copy nearest the centre.
 */
package com.bbn.openmap.proj;

/** A cylindrical projection: x proportional to the longitude from the centre. */
public abstract class Cylindrical extends GeoProj {
	protected Cylindrical(double centerLat, double centerLon, float scale, int width, int height) {
		super(centerLat, centerLon, scale, width, height);
	}

	/** The longitude from the centre, in radians, on the copy of the world nearest the centre. */
	protected double lonFromCenter(double lon) {
		double d = Math.IEEEremainder(lon - centerLon, 360.0);
		return Math.toRadians(d);
	}

	/** A longitude brought into -180 (inclusive) to 180 (exclusive). */
	protected static double normalizeLon(double lon) {
		double l = Math.IEEEremainder(lon, 360.0);
		return l == 180.0 ? -180.0 : l;
	}
}
