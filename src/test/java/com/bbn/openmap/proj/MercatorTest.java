/*
 * Checks the OpenMap Mercator projection: forward maps latitude and longitude to window pixels,
 * inverse maps them back, and changing the scale or centre moves and zooms the result.
 */
package com.bbn.openmap.proj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/** The Mercator projection: its arithmetic, the way its callers (graphicaleditor.Utilities, GISTool) use it. */
class MercatorTest {
	private static final double E = 1e-6;

	@Test
	void forwardAndInverseAreMercatorAndUndoEachOther() {
		// Centred on 50° N 10° E and drawn at the middle of an 800 by 600 window.
		Mercator m = new Mercator(50, 10, 100000f, 800, 600);
		Point2D c = m.forward(50, 10);
		assertEquals(400, c.getX(), E);
		assertEquals(300, c.getY(), E);
		// pixels per radian at the scale; a latitude's y follows ln(tan(pi/4 + lat/2))
		double r = GeoProj.EARTH_RADIUS * GeoProj.PIXELS_PER_METER / 100000;
		Point2D p = m.forward(60, 11);
		assertEquals(400 + r * Math.toRadians(1), p.getX(), E);
		// North is up, so the point 10° further north has a smaller y. For latitudes 60 and 50 the
		// half angles are 30° and 25°.
		assertEquals(300 - r * (Math.log(Math.tan(Math.PI / 4 + Math.toRadians(30))) - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(25)))),
				p.getY(), E);
		for (double[] ll : new double[][] { { 49.5, 9.2 }, { -33.9, 151.2 }, { 0, -179.5 } }) {
			Point2D xy = m.forward(ll[0], ll[1]);
			Point2D back = m.inverse(xy.getX(), xy.getY());
			assertEquals(ll[1], back.getX(), E); // longitude in x
			assertEquals(ll[0], back.getY(), E); // latitude in y
		}
	}

	@Test
	void theWorldRepeatsEveryPlanetCircumferenceAndZoomsWithTheScale() {
		Mercator m = new Mercator(0, 170, 50000f, 1000, 1000);
		double c = m.getPlanetPixelCircumference() / m.getScale();
		// 190 degrees east is drawn on the copy nearest the centre: 170 degrees west of 0 = -170
		assertEquals(m.forward(0, -170).getX() - m.forward(0, 160).getX(), c * 30 / 360, E);
		double degree = m.forward(0, 171).getX() - m.forward(0, 170).getX();
		m.setScale(100000f);
		// Doubling the scale halves the width of one degree.
		assertEquals(degree / 2, m.forward(0, 171).getX() - m.forward(0, 170).getX(), E);
		m.setCenter(10, 20);
		// 500 is half of the 1000-pixel window width.
		assertEquals(500, m.forward(10, 20).getX(), E);
		// at the largest scale the whole world is as wide as the window
		m.setScale(m.getMaxScale());
		assertEquals(1000, m.getPlanetPixelCircumference() / m.getScale(), 1e-3);
	}
}
