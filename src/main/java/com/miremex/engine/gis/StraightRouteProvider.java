/*
 * findRoute never returns null, so the not-found behaviour never applies, and simplification
 * always keeps both of its two points.
 */
package com.miremex.engine.gis;

/** Routes as the straight line between their ends. */
public class StraightRouteProvider extends AbstractGISRouteProvider {
	@Override
	protected double[] findRoute(double fromLat, double fromLon, double toLat, double toLon) {
		return new double[] { fromLat, fromLon, toLat, toLon };
	}
}
