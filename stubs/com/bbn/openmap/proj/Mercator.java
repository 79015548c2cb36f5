/*
 * Replacement of OpenMap's com.bbn.openmap.proj.Mercator (no registry serves OpenMap), written
 * from its callers: the spherical Mercator projection, the one of web map tiles (z/x/y), whose
 * square world reaches up to MAX_LAT.
 */
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/** The spherical Mercator projection. */
public class Mercator extends Cylindrical {
	/** The latitude where the projected world is as tall as it is wide. */
	public static final double MAX_LAT = Math.toDegrees(Math.atan(Math.sinh(Math.PI)));

	private double r;
	private double centerY;

	public Mercator(double centerLat, double centerLon, float scale, int width, int height) {
		super(centerLat, centerLon, scale, width, height);
	}

	@Override
	protected void computeParameters() {
		r = pixelsPerRadian();
		centerY = mercatorY(centerLat);
	}

	/** The Mercator ordinate of a latitude, in radians, for a sphere of radius 1. */
	private static double mercatorY(double lat) {
		double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return Math.log(Math.tan(Math.PI / 4 + phi / 2));
	}

	@Override
	public Point2D forward(double lat, double lon) {
		return new Point2D.Double(width / 2.0 + r * lonFromCenter(lon), height / 2.0 - r * (mercatorY(lat) - centerY));
	}

	@Override
	public Point2D inverse(double x, double y) {
		double lon = centerLon + Math.toDegrees((x - width / 2.0) / r);
		double lat = Math.toDegrees(Math.atan(Math.sinh(centerY - (y - height / 2.0) / r)));
		return new Point2D.Double(normalizeLon(lon), lat);
	}
}
