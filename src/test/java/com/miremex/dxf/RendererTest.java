/*
 * Writes small DXF files, as alternating group codes and values, into a temporary folder and loads
 * them through the registry by file name. The tests check layer names, rendering fitted into a
 * pixel area with only the chosen layers drawn, which colour wins, the extents, and polyline
 * extraction. Pixel checks look for the first row with any alpha in a column of a transparent ARGB
 * image, so they do not depend on exactly where a line lands.
 */
package com.miremex.dxf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RendererTest {
	/**
	 * Each argument becomes one line. The trailing newline ends the final "EOF" value with a line
	 * break like every other value.
	 */
	private static String dxf(String... pairs) {
		return String.join("\n", pairs) + "\n";
	}

	@Test
	void drawsOnlyVisibleLayersFittedIntoTheArea(@TempDir Path dir) throws Exception {
		// a horizontal line 0..100 at y 0 on layer WALLS, a vertical one on layer DOORS
		Path file = dir.resolve("plan.dxf");
		// The LAYER table gives WALLS colour 1. DOORS has no table entry and carries its own
		// colour 3 on its LINE entity.
		Files.writeString(file, dxf("0", "SECTION", "2", "TABLES", "0", "LAYER", "2", "WALLS", "62", "1", "0", "ENDSEC",
				"0", "SECTION", "2", "ENTITIES",
				"0", "LINE", "8", "WALLS", "10", "0", "20", "0", "11", "100", "21", "0",
				"0", "LINE", "8", "DOORS", "62", "3", "10", "50", "20", "0", "11", "50", "21", "50",
				"0", "ENDSEC", "0", "EOF"));
		Renderer r = RendererRegistry.getRendererForFile(file.toString());
		assertTrue(r.isValid());
		assertEquals(List.of("WALLS", "DOORS"), r.getLayerNames());

		BufferedImage image = new BufferedImage(101, 101, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// Arrays.asList((Integer) null) makes a one-element list that holds null; the cast makes
		// null an element rather than the whole varargs array. This null colour leaves the wall
		// with its table colour.
		r.render(g, 101, 101, List.of("WALLS"), false, Arrays.asList((Integer) null));
		g.dispose();
		// extents 100 x 50 in a 101 x 101 area: scale 1, centred vertically, y flipped: the wall
		// (y 0) lies at the bottom of the drawing, about row 75; its colour is the table's red
		assertEquals(0xFFFF0000, firstDrawn(image, 20));
		// the door layer is hidden: the columns of the door hold only the wall
		assertTrue(firstRow(image, 50) > 70 && firstRow(image, 51) > 70);

		BufferedImage both = new BufferedImage(101, 101, BufferedImage.TYPE_INT_ARGB);
		g = both.createGraphics();
		// Colours pair with the visible layers by position: blue is given for WALLS, and null for
		// DOORS leaves the door with its entity colour.
		r.render(g, 101, 101, List.of("WALLS", "DOORS"), false, Arrays.asList(0xFF0000FF, null));
		g.dispose();
		assertEquals(0xFF0000FF, firstDrawn(both, 20)); // the layer's own colour wins
		// The one-pixel vertical line at x 50 may land in either column, so both are ORed. Forcing
		// alpha to full below then compares only the colour channels.
		int door = both.getRGB(50, 40) | both.getRGB(51, 40);
		assertEquals(0xFF00FF00, door | 0xFF000000); // the door: the entity's colour 3 (green)
	}

	@Test
	void polylinesOfChosenLayersFlattenCurvesAndCloseFigures(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("lines.dxf");
		Files.writeString(file, dxf("0", "SECTION", "2", "ENTITIES",
				"0", "LWPOLYLINE", "8", "A", "70", "1", "10", "0", "20", "0", "10", "10", "20", "0", "10", "10", "20", "10",
				"0", "CIRCLE", "8", "B", "10", "50", "20", "50", "40", "20",
				"0", "LINE", "8", "C", "10", "0", "20", "0", "11", "1", "21", "1",
				"0", "ENDSEC", "0", "EOF"));
		Renderer r = RendererRegistry.getRendererForFile(file.toString());
		// The circle around (50, 50) with radius 20 reaches 70 on both axes. The polyline and the
		// line start at 0, so the extents run from 0 to 70 each way.
		assertEquals(new java.awt.geom.Rectangle2D.Double(0, 0, 70, 70), r.getExtents());
		// Layer C's line is left out, and the two chosen figures come back in file order.
		List<double[]> lines = r.getPolylines(List.of("A", "B"));
		assertEquals(2, lines.size());
		// the closed triangle comes back to its first point
		assertTrue(Arrays.equals(new double[] { 0, 0, 10, 0, 10, 10, 0, 0 }, lines.get(0)));
		double[] circle = lines.get(1);
		// More than eight points shows the circle was flattened into many segments. Every point
		// must lie within 0.1 of radius 20 from the centre.
		assertTrue(circle.length > 16);
		for (int i = 0; i < circle.length; i += 2) {
			assertEquals(20, Math.hypot(circle[i] - 50, circle[i + 1] - 50), 0.1);
		}
	}

	/**
	 * A new ARGB image is fully transparent, so the first row with non-zero alpha is the top of
	 * whatever was drawn. If the column is empty the result is -1.
	 */
	private static int firstRow(BufferedImage image, int x) {
		for (int y = 0; y < image.getHeight(); y++) {
			if (image.getRGB(x, y) >>> 24 != 0) {
				return y;
			}
		}
		return -1;
	}

	/**
	 * Alpha is forced to full so that anti-aliased edge pixels compare by colour only. An empty
	 * column gives row -1, and getRGB throws on it.
	 */
	private static int firstDrawn(BufferedImage image, int x) {
		return image.getRGB(x, firstRow(image, x)) | 0xFF000000;
	}
}
