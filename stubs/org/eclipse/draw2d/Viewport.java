// Stands in for draw2d's Viewport; written from the project's callers.
package org.eclipse.draw2d;

import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;

/**
 * A window onto a larger contents figure. The range models' values are the view location: the
 * contents point shown at the viewport's top-left corner. Contents coordinates are this figure's
 * client coordinates, so getClientArea gives the visible part of the contents, and painting
 * translates the graphics by the negated view location.
 */
public class Viewport extends Figure {
	private IFigure contents;
	private final RangeModel horizontal = new DefaultRangeModel(), vertical = new DefaultRangeModel();
	private boolean ignoreScroll;

	/**
	 * Unlike draw2d's Viewport, whose no-argument constructor moves the contents rather than the
	 * graphics and installs a ViewportLayout to size them, this stub always translates the
	 * graphics and sizes the contents itself in readjustScrollBars.
	 */
	public Viewport() {
		PropertyChangeListener l = e -> {
			if (!ignoreScroll && "value".equals(e.getPropertyName()))
				repaint();
		};
		horizontal.addPropertyChangeListener(l);
		vertical.addPropertyChangeListener(l);
	}

	/** Whether scrolling moves the graphics rather than the contents; always so here. */
	public boolean useGraphicsTranslate() {
		return true;
	}

	public IFigure getContents() {
		return contents;
	}

	public void setContents(IFigure figure) {
		if (contents == figure)
			return;
		if (contents != null)
			remove(contents);
		contents = figure;
		if (figure != null)
			add(figure);
	}

	public RangeModel getHorizontalRangeModel() {
		return horizontal;
	}

	public RangeModel getVerticalRangeModel() {
		return vertical;
	}

	public Point getViewLocation() {
		return new Point(horizontal.getValue(), vertical.getValue());
	}

	public void setViewLocation(int x, int y) {
		setHorizontalLocation(x);
		setVerticalLocation(y);
	}

	public void setHorizontalLocation(int x) {
		horizontal.setValue(x);
	}

	public void setVerticalLocation(int y) {
		vertical.setValue(y);
	}

	/** While set, a change of the view location does not repaint the viewport. */
	public void setIgnoreScroll(boolean ignore) {
		ignoreScroll = ignore;
	}

	/** The visible part of the contents, in contents coordinates. */
	@Override
	public Rectangle getClientArea(Rectangle r) {
		super.getClientArea(r);
		r.setLocation(horizontal.getValue(), vertical.getValue());
		return r;
	}

	@Override
	public boolean isCoordinateSystem() {
		return true;
	}

	@Override
	protected boolean isValidationRoot() {
		return true;
	}

	private int offsetX() {
		return getBounds().x + getInsets().left - horizontal.getValue();
	}

	private int offsetY() {
		return getBounds().y + getInsets().top - vertical.getValue();
	}

	@Override
	public void translateToParent(Translatable t) {
		t.performTranslate(offsetX(), offsetY());
	}

	@Override
	public void translateFromParent(Translatable t) {
		t.performTranslate(-offsetX(), -offsetY());
	}

	@Override
	protected void paintClientArea(Graphics graphics) {
		graphics.translate(offsetX(), offsetY());
		graphics.clipRect(getClientArea());
		graphics.pushState();
		paintChildren(graphics);
		graphics.popState();
	}

	/** Validates the contents, then fits the scroll ranges to them. */
	@Override
	public void validate() {
		super.validate();
		readjustScrollBars();
	}

	/** Sizes the contents to at least the visible area and sets the ranges to the contents. */
	protected void readjustScrollBars() {
		if (contents == null)
			return;
		Rectangle area = getClientArea();
		Dimension size = contents.getPreferredSize(area.width, area.height);
		int w = Math.max(size.width, area.width), h = Math.max(size.height, area.height);
		contents.setBounds(new Rectangle(0, 0, w, h));
		horizontal.setAll(0, area.width, w);
		vertical.setAll(0, area.height, h);
	}
}
