/*
 * Replacement of OpenMap's com.bbn.openmap.proj.GeoProj (no registry serves OpenMap), written
 * from its callers: a projection of the Earth, a sphere, onto a screen of a fixed pixel density.
 */
package com.bbn.openmap.proj;

/** A projection of the Earth (a sphere of EARTH_RADIUS metres) at PIXELS_PER_METER. */
public abstract class GeoProj extends Proj {
	/** The sphere's radius in metres (the equatorial radius). */
	public static final double EARTH_RADIUS = 6378137.0;
	/** Screen pixels per metre: 96 pixels per inch. */
	public static final double PIXELS_PER_METER = 96 / 0.0254;

	protected GeoProj(double centerLat, double centerLon, float scale, int width, int height) {
		super(centerLat, centerLon, scale, width, height);
	}

	/** The Earth's circumference in pixels at scale 1; divided by the scale, in window pixels. */
	public double getPlanetPixelCircumference() {
		return 2 * Math.PI * EARTH_RADIUS * PIXELS_PER_METER;
	}

	@Override
	public float getMaxScale() {
		return (float) (getPlanetPixelCircumference() / Math.max(width, 1));
	}

	/** Window pixels per radian of longitude at the current scale. */
	protected double pixelsPerRadian() {
		return EARTH_RADIUS * PIXELS_PER_METER / scale;
	}
}
