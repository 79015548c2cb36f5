/*
 * Stand-in for the engine's routing service (outside this program): routes come from a route
 * server on this machine (MireMexRuntimePreferences.getRouteServer, fetched by TileDownloader,
 * which refuses any other address). It is asked "?from=lat,lon&to=lat,lon" and answers the
 * route's latitude and longitude pairs as numbers separated by white space or commas. With no
 * server, or no answer, there is no route.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.internal.webserver.tiles.TileDownloader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Routes from the route server on this machine. */
public class LocalRouteProvider extends AbstractGISRouteProvider {
	private static final int TIMEOUT_MS = 10000;

	@Override
	protected double[] findRoute(double fromLat, double fromLon, double toLat, double toLon) {
		String server = MireMexRuntimePreferences.getRouteServer();
		if (server == null) {
			return null;
		}
		byte[] answer = TileDownloader.downloadFile(server + "?from=" + fromLat + "," + fromLon + "&to=" + toLat + "," + toLon,
				TIMEOUT_MS, TIMEOUT_MS, null, null, false);
		if (answer == null) {
			return null;
		}
		String text = new String(answer, StandardCharsets.UTF_8).trim();
		try {
			double[] route = Arrays.stream(text.split("[\\s,]+")).mapToDouble(Double::parseDouble).toArray();
			return route.length < 4 || route.length % 2 != 0 ? null : route;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
