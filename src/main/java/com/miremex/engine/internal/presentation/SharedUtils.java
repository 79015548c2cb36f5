/*
 * Converts a projection's pixel circumference into pixels per metre.
 */
package com.miremex.engine.internal.presentation;

import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.Projection;

/** Helpers shared by the engine's presentation. */
public final class SharedUtils {
	private SharedUtils() {
	}

	/** Pixels per metre of the projection at scale 1: its planet's pixel circumference over its circumference. */
	public static double getPPM(Projection projection) {
		// The projection must be a GeoProj, or the cast throws; the divisor is the circumference
		// of a sphere of GeoProj's Earth radius.
		return ((GeoProj) projection).getPlanetPixelCircumference() / (2 * Math.PI * GeoProj.EARTH_RADIUS);
	}
}
