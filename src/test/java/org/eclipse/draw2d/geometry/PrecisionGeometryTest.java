/*
 * Checks that PrecisionPoint and PrecisionRectangle keep their fractions when code writes their
 * int fields directly. It also checks how int Point and Rectangle round and count pixels in union,
 * contains, intersects, scale and crop.
 */
package org.eclipse.draw2d.geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Precise values and the int fields that show them, as the editor's tools and feedbacks use them. */
class PrecisionGeometryTest {

	@Test
	void precisionPointKeepsDoublesThroughIntWritesTranslateAndScale() {
		PrecisionPoint p = new PrecisionPoint();
		p.setPreciseX(2.6);
		p.setPreciseY(-0.4);
		// The int fields round down: 2.6 gives 2 and -0.4 gives -1.
		assertEquals(2, p.x);
		assertEquals(-1, p.y);
		// FigureCanvasViewer.translateToAbsolute adds the scroll offset to the int field
		p.x += 10;
		// The int write moves the precise value by the same amount and keeps the fraction: 2.6 +
		// 10 = 12.6.
		assertEquals(12.6, p.preciseX(), 1e-9);
		p.translate(0.5, 0.5);
		p.scale(2);
		// (12.6 + 0.5) · 2 = 26.2 and (-0.4 + 0.5) · 2 = 0.2.
		assertEquals(26.2, p.preciseX(), 1e-9);
		assertEquals(0.2, p.preciseY(), 1e-9);
		assertEquals(26, p.x);
		Point moved = p.getTranslated(new PrecisionPoint(0.25, 0));
		assertEquals(26.45, moved.preciseX(), 1e-9);
		assertEquals(0.2, p.getDifference(new PrecisionPoint(26, 0)).preciseWidth(), 1e-9);
		// 3 · 0.5 = 1.5 rounds down to 1.
		assertEquals(new Point(1, 1), new Point(3, 3).scale(0.5));
	}

	@Test
	void precisionRectangleUnionEndsAtPointsAndContainsItsEdges() {
		// RectangleFeedback.getBounds: a 10x5 rectangle at (3,4) gives (2,3,12,7)
		PrecisionRectangle r = new PrecisionRectangle();
		r.union(new PrecisionPoint(10, 5));
		r.union(new PrecisionPoint(0, 5));
		r.union(new PrecisionPoint(10, 0));
		r.translate(new PrecisionPoint(3, 4));
		r.expand(1, 1);
		// The three unions give (0,0,10,5), the translate gives (3,4,10,5), and expanding by 1 on
		// each side gives (2,3,12,7).
		assertEquals(new PrecisionRectangle(2, 3, 12, 7), r);
		// The right edge, 2 + 12 = 14, and the bottom edge, 3 + 7 = 10, count as inside.
		assertTrue(r.contains(new PrecisionPoint(14, 10)));
		assertFalse(r.contains(new PrecisionPoint(14.01, 10)));
		r.setPreciseWidth(2.5);
		r.width += 1;
		assertEquals(3.5, r.preciseWidth(), 1e-9);
		// The centre is 2 + 3.5 / 2 = 3.75 and 3 + 7 / 2 = 6.5.
		assertEquals(new PrecisionPoint(3.75, 6.5), r.getCenter());
	}

	@Test
	void plainRectangleWorksInPixels() {
		Point p = new Point(4, 7);
		// Two equal points make a 1x1 rectangle, because int rectangles count the last pixel.
		Rectangle r = new Rectangle(p, p);
		assertFalse(r.isEmpty());
		assertTrue(r.contains(p));
		r.union(new Point(9, 2));
		assertEquals(new Rectangle(4, 2, 6, 6), r);
		// The right edge, 4 + 6 = 10, lies outside a pixel rectangle, so (10,2) is not contained
		// and a rectangle starting at x 10 does not intersect.
		assertFalse(r.contains(10, 2));
		assertTrue(r.intersects(new Rectangle(9, 7, 5, 5)));
		assertFalse(r.intersects(new Rectangle(10, 2, 5, 5)));
		// x and y scale down to 2 and 1; width and height run to the scaled far edges, 10 · 0.5 =
		// 5 and 8 · 0.5 = 4, less those, which gives 3 and 3.
		assertEquals(new Rectangle(2, 1, 3, 3), new Rectangle(5, 3, 5, 5).scale(0.5));
		// Insets are (top, left, bottom, right): x moves by left 1, y moves by top 2, and width
		// and height lose 1 + 1 and 2 + 2.
		assertEquals(new Rectangle(1, 2, 8, 6), new Rectangle(0, 0, 10, 10).getCropped(new Insets(2, 1, 2, 1)));
		Rectangle u = new Rectangle(0, 0, 10, 10).union(new Rectangle(-5, 20, 1, 1));
		assertEquals(new Rectangle(-5, 0, 15, 21), u);
	}
}
