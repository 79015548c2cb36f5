/*
 * Checks draw2d coordinate handling across three cases. A figure with local coordinates adds its
 * own origin to its children's points. A viewport subtracts its view location and clamps that
 * location to the contents. A freeform viewport sizes its scroll ranges to the union of its
 * children and its own client area, without moving figures.
 */
package org.eclipse.draw2d;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

/** Coordinates of figures inside local coordinate systems and viewports, and freeform extents. */
class FigureTest {

	private static Figure figure(int x, int y, int w, int h) {
		Figure f = new Figure();
		f.setBounds(new Rectangle(x, y, w, h));
		return f;
	}

	@Test
	void pointsTranslateThroughLocalFiguresAndViewports() {
		Figure root = figure(0, 0, 200, 200);
		// Overriding useLocalCoordinates makes children's bounds relative to this figure's
		// top-left corner.
		Figure local = new Figure() {
			@Override
			protected boolean useLocalCoordinates() {
				return true;
			}
		};
		local.setBounds(new Rectangle(10, 20, 100, 100));
		Figure child = figure(5, 5, 10, 10);
		root.add(local);
		local.add(child);
		Point p = new Point(5, 5);
		// The child's coordinates are relative to the local figure at (10,20): (5,5) becomes
		// (15,25) absolute.
		child.translateToAbsolute(p);
		assertEquals(new Point(15, 25), p);
		child.translateToRelative(p);
		assertEquals(new Point(5, 5), p);
		// Absolute (16,26) is local (6,6), inside the child's bounds (5,5,10,10).
		assertSame(child, root.findFigureAt(16, 26));

		Viewport viewport = new Viewport();
		Figure contents = figure(0, 0, 300, 300), inner = figure(40, 50, 10, 10);
		contents.add(inner);
		viewport.setContents(contents);
		viewport.setBounds(new Rectangle(0, 0, 100, 50));
		// validate lays out the contents, so the view location below is clamped against their real
		// size.
		viewport.validate();
		viewport.setViewLocation(30, 40);
		// The client area is given in contents coordinates and starts at the view location.
		assertEquals(new Rectangle(30, 40, 100, 50), viewport.getClientArea());
		Point q = new Point(35, 45);
		viewport.translateToParent(q);
		// Subtracting the view location (30,40) turns (35,45) into (5,5).
		assertEquals(new Point(5, 5), q);
		// (12,12) plus the view location gives (42,52), inside inner's bounds (40,50,10,10).
		assertSame(inner, viewport.findFigureAt(12, 12));
		viewport.setViewLocation(1000, 1000);
		// The largest view location is contents size minus viewport size: 300 - 100 = 200 and 300
		// - 50 = 250.
		assertEquals(new Point(200, 250), viewport.getViewLocation());
	}

	@Test
	void freeformViewportScrollsOverTheExtentWithoutMovingFigures() {
		FreeformViewport viewport = new FreeformViewport();
		FreeformLayeredPane pane = new FreeformLayeredPane();
		FreeformLayer layer = new FreeformLayer();
		pane.add(layer, "layer");
		layer.add(figure(-50, -20, 10, 10));
		layer.add(figure(300, 10, 5, 5));
		viewport.setContents(pane);
		viewport.setBounds(new Rectangle(0, 0, 100, 80));
		viewport.validate();
		RangeModel h = viewport.getHorizontalRangeModel(), v = viewport.getVerticalRangeModel();
		// The extent is the union of the children and the client area (0,0,100,80). x spans -50 to
		// 300 + 5 = 305, and y spans -20 to 80.
		assertEquals(-50, h.getMinimum());
		assertEquals(305, h.getMaximum());
		// The extent is the visible width, 100, not the content width.
		assertEquals(100, h.getExtent());
		assertEquals(-20, v.getMinimum());
		assertEquals(80, v.getMaximum());
		// The layer is set to the whole range: 305 - (-50) = 355 wide and 80 - (-20) = 100 high.
		assertEquals(new Rectangle(-50, -20, 355, 100), pane.getLayer("layer").getBounds());
		// Children keep their negative bounds; only the layer grows to contain them.
		assertEquals(new Rectangle(-50, -20, 10, 10), layer.getChildren().get(0).getBounds());
		// x is clamped to the minimum -50. y may go at most to 80 - 80 = 0.
		viewport.setViewLocation(-80, 500);
		assertEquals(new Point(-50, 0), viewport.getViewLocation());
	}
}
