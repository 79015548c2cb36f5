// Stands in for draw2d's FreeformViewport; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/** A viewport onto a freeform figure: it scrolls over the contents' extent joined with the view. */
public class FreeformViewport extends Viewport {
	/**
	 * Gives the contents freeform bounds covering their extent and the area from the origin as
	 * large as the view, and sets the scroll ranges to those bounds.
	 */
	@Override
	protected void readjustScrollBars() {
		if (!(getContents() instanceof FreeformFigure contents))
			return;
		Rectangle area = getClientArea();
		Rectangle r = contents.getFreeformExtent().getCopy();
		r.union(0, 0, area.width, area.height);
		contents.setFreeformBounds(r);
		getHorizontalRangeModel().setAll(r.x, area.width, r.right());
		getVerticalRangeModel().setAll(r.y, area.height, r.bottom());
	}
}
