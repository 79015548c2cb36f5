// Stands in for draw2d's FreeformLayer; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A layer whose extent is the union of its children. When a child moves, the layer is
 * revalidated, so the viewport above can fit its scroll ranges to the new extent.
 */
public class FreeformLayer extends Layer implements FreeformFigure {
	private final FigureListener childMoved = source -> revalidate();

	@Override
	public void add(IFigure child, Object constraint, int index) {
		super.add(child, constraint, index);
		child.addFigureListener(childMoved);
	}

	@Override
	public void remove(IFigure child) {
		child.removeFigureListener(childMoved);
		super.remove(child);
	}

	public Rectangle getFreeformExtent() {
		return FreeformLayer.extentOf(this);
	}

	/** The union of the children's extents (freeform children) or bounds; empty without children. */
	static Rectangle extentOf(IFigure figure) {
		Rectangle r = null;
		for (IFigure child : figure.getChildren()) {
			Rectangle b = child instanceof FreeformFigure f ? f.getFreeformExtent() : child.getBounds();
			r = r == null ? b.getCopy() : r.union(b);
		}
		if (r == null)
			return new Rectangle();
		figure.translateToParent(r);
		return r;
	}

	/** Bounds set from outside are freeform bounds: the children keep their places. */
	@Override
	public void setBounds(Rectangle r) {
		setFreeformBounds(r);
	}

	/** Takes the bounds as they are; the children keep their places. */
	public void setFreeformBounds(Rectangle bounds) {
		FreeformLayer.setFreeformBounds(this, bounds);
	}

	static void setFreeformBounds(Figure figure, Rectangle r) {
		if (figure.bounds.equals(r))
			return;
		figure.repaint();
		figure.bounds.setBounds(r);
		figure.repaint();
		Rectangle inner = r.getCopy();
		figure.translateFromParent(inner);
		for (IFigure child : figure.getChildren())
			if (child instanceof FreeformFigure f)
				f.setFreeformBounds(inner);
	}
}
