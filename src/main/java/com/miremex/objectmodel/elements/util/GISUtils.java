/*
 * Holds static GIS helpers over a GISMap: its Mercator projection, coordinate texts, point lists
 * thinned to what shows on screen, and route and tile providers. Point lists pass latitude as x
 * and longitude as y, in that order, to projection.forward.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.LocalRouteProvider;
import com.miremex.engine.gis.StraightRouteProvider;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TileURLProviderEnum;

import java.io.IOException;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;

import org.eclipse.draw2d.geometry.PrecisionPoint;

import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;

/**
 * GIS helpers: the projection of a map, coordinate texts, simplified point lists. GIS point lists
 * hold latitude in x and longitude in y.
 */
public final class GISUtils {
	/** Points closer than this to the last kept point on screen (pixels) are left out. */
	private static final double SIMPLIFY_TOLERANCE = 1.0;

	private GISUtils() {
	}

	/** The map's projection: centred on the map's latitude and longitude, at its scale and size. */
	public static Projection createProjection(GISMap map) {
		// The scale is narrowed to float and width and height are truncated to int, so a map 400.9
		// wide projects as 400.
		return new Mercator(map.getLatitude(), map.getLongitude(), (float) map.getScale(), (int) map.getWidth(),
				(int) map.getHeight());
	}

	/**
	 * A coordinate in degrees with its hemisphere: N or S for a latitude, E or W for a longitude,
	 * e.g. "55.75580 N".
	 */
	public static String toGISCoordString(double degrees, boolean latitude) {
		String hemisphere = latitude ? (degrees < 0 ? "S" : "N") : (degrees < 0 ? "W" : "E");
		// Locale.ROOT keeps the decimal point a dot; e.g. -33.8688 as a latitude gives "33.86880
		// S", and 0 counts as N or E.
		return String.format(Locale.ROOT, "%.5f %s", Math.abs(degrees), hemisphere);
	}

	/**
	 * The points of latLon (still latitude/longitude) without those that lie, once projected,
	 * within a pixel of the point kept before them; the first and last points are always kept.
	 * indexes, when given, receives the indexes of the kept points.
	 */
	public static PrecisionPointList<?> getSimplifiedPointList(GISMap map, Projection projection, PrecisionPointList<?> latLon,
			List<Integer> indexes) {
		PrecisionPointList<?> result = new PrecisionPointList<>();
		// One point object is reused for every read; addPoint receives its coordinates, not the
		// object.
		PrecisionPoint p = new PrecisionPoint();
		Point2D last = null;
		int n = latLon.size();
		for (int i = 0; i < n; i++) {
			latLon.getPoint(p, i);
			Point2D xy = projection.forward(p.preciseX(), p.preciseY());
			// E.g. points projecting to x 0, 0.4, 0.9, 1.3 and 1.5 keep 0 (first), 1.3 (1.3 from
			// 0) and 1.5 (last), giving indexes 0, 3 and 4; distances are measured to the last
			// kept point, not to the previous point.
			if (last == null || i == n - 1 || last.distance(xy) >= SIMPLIFY_TOLERANCE) {
				result.addPoint(p.preciseX(), p.preciseY());
				if (indexes != null) {
					indexes.add(i);
				}
				last = xy;
			}
		}
		return result;
	}

	/**
	 * The map's route provider: straight lines for the STRAIGHT type, else the route server on
	 * this machine (which falls back to a straight line, or fails, as the provider is set up).
	 */
	public static IGISRouteProvider getRouteProvider(GISMap map) {
		// Any type other than STRAIGHT gets a LocalRouteProvider.
		return map.getRouteProviderProperties().getRouteProviderType() == RouteProviderTypeEnum.STRAIGHT ? new StraightRouteProvider()
				: new LocalRouteProvider();
	}

	/** The route's points as (latitude, longitude) pairs; a straight line without a provider. */
	public static double[] getCoords(IGISRouteProvider provider, double fromLat, double fromLon, double toLat, double toLon)
			throws IOException {
		// Without a provider the route is just its two ends, as lat, lon, lat, lon.
		return provider == null ? new double[] { fromLat, fromLon, toLat, toLon } : provider.getRoute(fromLat, fromLon, toLat, toLon);
	}

	/** The tiles of the provider, from the tile source on this machine. */
	public static ITileURLProvider getTileURLProviderType(TileURLProviderEnum provider) {
		// Only the constant's name is passed to the tile source.
		return ITileURLProvider.local(provider.name());
	}
}
