/*
 * Paints charts into 100 x 100 images and samples single pixels. Bars and stacks must end where
 * their values fall on a fixed 0..100 scale, and a plot must draw its line through its data. A
 * chart placed away from the origin must still fill its own Swing component starting at that
 * component's corner. The long positional constructor calls are the same across charts; only the
 * position, direction, scale bounds and data change.
 */
package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.analysis.Chart.Direction;
import com.miremex.engine.analysis.Chart.GridPosition;
import com.miremex.engine.analysis.Chart.LegendPlace;
import com.miremex.engine.analysis.Chart.ScaleType;
import com.miremex.engine.analysis.Chart2DPlot.Interpolation;
import com.miremex.engine.analysis.Chart2DPlot.PointStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Charts draw their data on their scales. */
class ChartsTest {
	private static final Color W = Color.WHITE, K = Color.BLACK;

	/**
	 * A new TYPE_INT_RGB image is black, so sampling white shows that the chart filled its
	 * background.
	 */
	private static BufferedImage paint(Chart<?> chart) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		chart.draw(image.createGraphics());
		return image;
	}

	private static DataItem item(double v) {
		DataItem i = new DataItem();
		i.setValue(v);
		return i;
	}

	@Test
	void barsReachTheirValuesOnTheScale() {
		// Bars of 50 and 100 on a fixed, upward 0..100 scale split the width. Bar a fills the left
		// half up to row 50; bar b fills the right half to the top.
		BarChart up = new BarChart(null, true, 0, 0, 100, 100, W, null, 0, 0, 100, 100, W, null, K, 0, LegendPlace.SOUTH,
				Direction.UP, ScaleType.FIXED, 0, 100, 1, GridPosition.NONE, null, K,
				List.of(item(50), item(100)), List.of("a", "b"), List.of(Color.RED, Color.BLUE));
		BufferedImage image = paint(up);
		assertEquals(Color.RED.getRGB(), image.getRGB(25, 75));
		assertEquals(W.getRGB(), image.getRGB(25, 25)); // over the value 50
		assertEquals(Color.BLUE.getRGB(), image.getRGB(75, 5));
		// Stacked to the right on a scale up to 100: 25 paints red over x 0..25, 50 paints blue
		// over 25..75, and the rest stays white.
		StackChart stack = new StackChart(null, true, 0, 0, 100, 100, W, null, 0, 0, 100, 100, W, null, K, 0, LegendPlace.SOUTH,
				Direction.RIGHT, ScaleType.FIXED, 100, 1, GridPosition.NONE, null, K,
				List.of(item(25), item(50)), List.of("a", "b"), List.of(Color.RED, Color.BLUE));
		image = paint(stack);
		assertEquals(Color.RED.getRGB(), image.getRGB(10, 50));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(60, 50)); // 25 to 75
		assertEquals(W.getRGB(), image.getRGB(90, 50));
	}

	@Test
	void plotsDrawTheirLinesWithinTheirScales() {
		DataSet ds = new DataSet(2);
		ds.add(0, 50);
		ds.add(100, 50);
		// Two points at y 50 at both ends of fixed 0..100 scales give a horizontal red line
		// through row 50; row 20 stays background.
		Plot plot = new Plot(null, true, 0, 0, 100, 100, W, null, 0, 0, 100, 100, W, null, K, 0, LegendPlace.EAST,
				ScaleType.FIXED, 0, 100, ScaleType.FIXED, 0, 100, GridPosition.NONE, GridPosition.NONE, null, K,
				List.of(ds), List.of("s"), List.of(new Chart2DPlot.Appearance(Color.RED, true, Interpolation.LINEAR, 3, PointStyle.NONE)));
		assertEquals(Color.RED.getRGB(), paint(plot).getRGB(50, 50));
		// Each paint call draws into a new image, so this second sample does not see the first
		// drawing.
		assertEquals(W.getRGB(), paint(plot).getRGB(50, 20));
	}

	/** A chart away from the origin fills its own Swing component, of its size. */
	@Test
	void aChartAwayFromTheOriginFillsItsComponent() {
		// The chart sits at (50, 50) in its parent, yet its component paints from its own corner:
		// the samples match those of the chart placed at (0, 0).
		BarChart bars = new BarChart(null, true, 50, 50, 100, 100, W, null, 0, 0, 100, 100, W, null, K, 0, LegendPlace.SOUTH,
				Direction.UP, ScaleType.FIXED, 0, 100, 1, GridPosition.NONE, null, K,
				List.of(item(50), item(100)), List.of("a", "b"), List.of(Color.RED, Color.BLUE));
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		bars.getJComponent().paint(image.createGraphics());
		assertEquals(Color.RED.getRGB(), image.getRGB(25, 75));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(75, 5));
	}
}
