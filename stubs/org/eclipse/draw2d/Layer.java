// Stands in for draw2d's Layer; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

/** A transparent sheet of figures: it holds a point only where one of its children does. */
public class Layer extends Figure {
	@Override
	public boolean containsPoint(int x, int y) {
		// This stub never checks opacity, so even an opaque layer holds a point only where a child
		// does; in draw2d an opaque layer holds every point in its bounds.
		Point p = new Point(x, y);
		translateFromParent(p);
		for (IFigure child : getChildren())
			if (child.isVisible() && child.containsPoint(p.x, p.y))
				return true;
		return false;
	}

	@Override
	public IFigure findFigureAt(int x, int y) {
		IFigure hit = super.findFigureAt(x, y);
		return hit == this ? null : hit;
	}
}
