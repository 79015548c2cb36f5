package com.miremex.engine.gis;

import java.io.IOException;

/** Finds routes between places on the map. */
public interface IGISRouteProvider {
	/**
	 * The route from one place to another, as flat (latitude, longitude) pairs in degrees, the ends
	 * included.
	 */
	double[] getRoute(double fromLat, double fromLon, double toLat, double toLon) throws IOException;
}
