// Stands in for draw2d's FreeformLayeredPane; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/** A layered pane of freeform layers: its extent is theirs, and they share its freeform bounds. */
public class FreeformLayeredPane extends LayeredPane implements FreeformFigure {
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

	public void setFreeformBounds(Rectangle bounds) {
		FreeformLayer.setFreeformBounds(this, bounds);
	}

	/** The layers' bounds follow the freeform bounds, not the pane's plain bounds. */
	@Override
	public void setBounds(Rectangle r) {
		setFreeformBounds(r);
	}
}
