/*
 * Feeds fixed values into the engine's analysis containers and compares their counts, positions
 * and derived statistics against hand-computed numbers, within a tolerance of 1e-9.
 */
package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the engine's analysis data. */
class AnalysisDataTest {
	private static final double E = 1e-9;

	@Test
	void aDataSetKeepsItsLatestPoints() {
		// With capacity 3, after adding (1, 10) to (5, 50) only (3, 30), (4, 40) and (5, 50)
		// remain: the oldest x is 3, the last y is 50 and the smallest y is 30.
		DataSet ds = new DataSet(3);
		for (int i = 1; i <= 5; i++) {
			ds.add(i, 10 * i);
		}
		assertEquals(3, ds.size());
		assertEquals(3, ds.getX(0), E);
		assertEquals(50, ds.getY(2), E);
		assertEquals(30, ds.getYMin(), E);
		assertEquals(5, ds.getXMax(), E);
	}

	@Test
	void simpleHistogramCountsDensityDistributionAndPercentiles() {
		// Four intervals of width 1 over 0..4. The two 0.25 values match the percentiles below: a
		// quarter of the values lie under getPercentLow and a quarter above getPercentHigh.
		HistogramSimpleData h = new HistogramSimpleData(4, 0, 4, true, true, 0.25, 0.25);
		for (double v : new double[] { -1, 0.5, 1.5, 1.5, 2.5, 3.5, 3.5, 4 }) {
			h.add(v);
		}
		assertEquals(8, h.count());
		assertEquals(3, h.getHits(3)); // 3.5 twice, and the range's end 4
		// Interval 1 spans 1..2 and holds the two 1.5 values, so its density is 2 of 8.
		assertEquals(2.0 / 8, h.getPDF(1), E);
		assertEquals(4.0 / 8, h.getCDF(1), E); // -1 under the range, 0.5, 1.5, 1.5
		// The mean uses every added value, including those out of range: (-1 + 0.5 + 1.5 + 1.5 +
		// 2.5 + 3.5 + 3.5 + 4) / 8 = 16 / 8 = 2.
		assertEquals(2.0, h.mean(), E);
		assertEquals(1.0, h.getPercentLow(), E); // 2 of 8 values lie under 1
		// Five of the 8 values lie under 3, and interval 3 holds 3 hits. Reaching 6 of 8 takes one
		// of those 3 hits, so linear interpolation gives 3 + 1/3.
		assertEquals(3 + 1.0 / 3, h.getPercentHigh(), E); // 6 of 8 under it, inside the last interval
	}

	@Test
	void smartHistogramDoublesItsIntervalsToHoldEveryValue() {
		// The histogram starts with 4 intervals of width 1, and a value outside the range doubles
		// the width until the value fits. After -3, the range -6..10 has intervals -6..-2, -2..2,
		// 2..6 and 6..10.
		HistogramSmartData h = new HistogramSmartData(4, 1, true, false, 0, 0);
		h.add(2.5); // range 2..6
		h.add(9); // 2..10, intervals of 2
		h.add(-3); // -6..10, intervals of 4
		assertEquals(-6, h.getIntervalStart(0), E);
		assertEquals(4, h.getIntervalWidth(), E);
		assertEquals(1, h.getHits(0)); // -3
		assertEquals(1, h.getHits(2)); // 2.5
		assertEquals(1, h.getHits(3)); // 9
		// The CDF reaches 1 at the last interval because all three values ended up inside the
		// range.
		assertEquals(1.0, h.getCDF(3), E);
	}

	@Test
	void histogram2DCountsCellsAndEnvelopesFollowTheColumns() {
		// Two columns over x 0..2 and four rows over y 0..4, with one envelope level of 0.5.
		Histogram2DData h = new Histogram2DData(2, 0, 2, 4, 0, 4, new double[] { 0.5 });
		for (double y : new double[] { 0.5, 1.5, 2.5, 3.5 }) {
			h.add(0.5, y);
		}
		h.add(1.5, 3.2);
		// This point lies outside both ranges: it is counted in the total but lands in no cell.
		h.add(5, 5);
		assertEquals(6, h.count());
		// Cell (1, 3) holds the point (1.5, 3.2). Every filled cell holds exactly one point, so
		// the maximum is 1.
		assertEquals(1, h.getHits(1, 3));
		assertEquals(1, h.getMaxHits());
		assertEquals(2.0, h.getEnvelope(0, 0), E); // half of column 0 lies under 2
		// Column 1 has one value, in row 3..4, and half of it is reached at the row's middle, 3.5.
		assertEquals(3.5, h.getEnvelope(0, 1), E);
		assertTrue(new ColorMapping(ColorMappingOperator.LESS, 2, null).matches(1.9));
	}
}
