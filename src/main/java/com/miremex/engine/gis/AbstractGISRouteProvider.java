/*
 * Turns a subclass's findRoute into the routes callers get. A missing route becomes either the
 * two-point straight line or an IOException, and a found route is thinned by Douglas-Peucker when
 * the precision is above 0. simplify marks the points to keep, mark splits the route recursively
 * at its farthest point, and distance measures in metres on a local flat approximation. Both
 * settings are plain fields read on every getRoute call with no locking.
 */
package com.miremex.engine.gis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A route provider with the common rules: when no route is found it gives the straight line or
 * throws (the not-found behaviour, STRAIGHT_LINE at first), and it leaves out the points of a
 * route that lie within the precision (metres) of the line through their neighbours.
 */
public abstract class AbstractGISRouteProvider implements IGISRouteProvider {
	/**
	 * Metres in one degree of arc on a sphere of radius 6378137 m, about 111319.5; distance
	 * multiplies degree offsets by it.
	 */
	private static final double METERS_PER_DEGREE = 6378137.0 * Math.PI / 180;

	private GISRouteNotFoundBehavior routeNotFoundBehavior = GISRouteNotFoundBehavior.STRAIGHT_LINE;
	/**
	 * Starts at 0, which leaves routes as found, because getRoute only simplifies when this is
	 * above 0.
	 */
	private double precisionInMeters;

	public void setRouteNotFoundBehavior(GISRouteNotFoundBehavior behavior) {
		routeNotFoundBehavior = behavior;
	}

	public void setPrecisionInMeters(double precision) {
		precisionInMeters = precision;
	}

	/** The route as flat (lat, lon) pairs, or null when there is none. */
	protected abstract double[] findRoute(double fromLat, double fromLon, double toLat, double toLon) throws IOException;

	@Override
	public double[] getRoute(double fromLat, double fromLon, double toLat, double toLon) throws IOException {
		double[] route = findRoute(fromLat, fromLon, toLat, toLon);
		if (route == null) {
			if (routeNotFoundBehavior == GISRouteNotFoundBehavior.THROW_ERROR) {
				throw new IOException("No route from " + fromLat + ", " + fromLon + " to " + toLat + ", " + toLon);
			}
			return new double[] { fromLat, fromLon, toLat, toLon };
		}
		return precisionInMeters > 0 ? simplify(route, precisionInMeters) : route;
	}

	/** The route without the points within the precision (Douglas-Peucker), the ends kept. */
	static double[] simplify(double[] route, double precision) {
		int n = route.length / 2;
		boolean[] keep = new boolean[n];
		// The ends are kept whatever their distance, so a simplified route still starts and ends
		// where the found one does.
		keep[0] = keep[n - 1] = true;
		mark(route, 0, n - 1, precision, keep);
		List<Double> kept = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (keep[i]) {
				kept.add(route[2 * i]);
				kept.add(route[2 * i + 1]);
			}
		}
		return kept.stream().mapToDouble(Double::doubleValue).toArray();
	}

	private static void mark(double[] r, int from, int to, double precision, boolean[] keep) {
		int farthest = -1;
		// Because the maximum starts at the precision, only a point strictly farther than it is
		// kept: with a 10 m precision, a point exactly 10 m off the line is dropped.
		double most = precision;
		for (int i = from + 1; i < to; i++) {
			double d = distance(r, i, from, to);
			if (d > most) {
				most = d;
				farthest = i;
			}
		}
		if (farthest >= 0) {
			keep[farthest] = true;
			mark(r, from, farthest, precision, keep);
			mark(r, farthest, to, precision, keep);
		}
	}

	/** Metres from point i to the segment a-b, on a plane tangent at a. */
	private static double distance(double[] r, int i, int a, int b) {
		// Longitude offsets are scaled by the cosine of a's latitude, so both axes are in degrees
		// of latitude.
		double k = Math.cos(Math.toRadians(r[2 * a]));
		double px = (r[2 * i + 1] - r[2 * a + 1]) * k, py = r[2 * i] - r[2 * a];
		double bx = (r[2 * b + 1] - r[2 * a + 1]) * k, by = r[2 * b] - r[2 * a];
		double len2 = bx * bx + by * by;
		// t is the point's projection onto a-b, clamped to 0..1, so the distance is to the segment
		// and not the endless line; a zero-length segment gives the distance to a. Example:
		// a=(0,0), b=(0,0.001) and point (0.0001,0.0005) give t=0.5, an offset of 0.0001 degree,
		// about 11.1 m.
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
		return Math.hypot(px - t * bx, py - t * by) * METERS_PER_DEGREE;
	}
}
