// Stands in for draw2d's Figure; written from the project's callers.
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.swt.graphics.Cursor;

/**
 * The base figure. Bounds are given in the parent's client coordinates; a figure that uses local
 * coordinates places its children relative to its client area, otherwise they share its parent's
 * coordinates. Painting: paint saves the graphics state, then calls paintFigure (the figure
 * itself), restores, and calls paintClientArea, which paints each visible child that meets the
 * clip, clipped to the child's bounds. Repaints go to the update manager found up the parent chain.
 */
public class Figure implements IFigure {
	protected static final int FLAG_VALID = 1, FLAG_VISIBLE = 4;
	private static final Insets NO_INSETS = new Insets();

	protected Rectangle bounds = new Rectangle();
	protected int flags = FLAG_VISIBLE;
	private IFigure parent;
	private final List<IFigure> children = new ArrayList<>();
	private final List<FigureListener> figureListeners = new ArrayList<>(0);

	// tree

	public void add(IFigure child) {
		add(child, null, -1);
	}

	public void add(IFigure child, int index) {
		add(child, null, index);
	}

	public void add(IFigure child, Object constraint) {
		add(child, constraint, -1);
	}

	/** Adds the child at index (-1: last); a figure already elsewhere leaves its old parent. */
	public void add(IFigure child, Object constraint, int index) {
		if (child.getParent() != null)
			child.getParent().remove(child);
		children.add(index < 0 ? children.size() : index, child);
		child.setParent(this);
		revalidate();
		child.repaint();
	}

	public void remove(IFigure child) {
		if (!children.contains(child))
			throw new IllegalArgumentException("Not a child of this figure");
		erase(child);
		children.remove(child);
		child.setParent(null);
		revalidate();
	}

	/** Repaints the area a child covers, for when it goes away. */
	private void erase(IFigure child) {
		if (child.isVisible()) {
			Rectangle r = child.getBounds().getCopy();
			translateToParent(r);
			repaint(r);
		}
	}

	public List<IFigure> getChildren() {
		return children;
	}

	public IFigure getParent() {
		return parent;
	}

	public void setParent(IFigure parent) {
		this.parent = parent;
	}

	// geometry

	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Sets the bounds and repaints the old and new areas. Unless this figure is a coordinate
	 * system, its children move along with it.
	 */
	public void setBounds(Rectangle r) {
		Rectangle b = getBounds();
		int dx = r.x - b.x, dy = r.y - b.y;
		if (dx == 0 && dy == 0 && r.width == b.width && r.height == b.height)
			return;
		erase();
		bounds.setBounds(r);
		if ((dx != 0 || dy != 0) && !isCoordinateSystem())
			for (IFigure child : children)
				child.setBounds(child.getBounds().getCopy().translate(dx, dy));
		// Invalidates on a pure move too, while draw2d's Figure invalidates only when the size
		// changes.
		invalidate();
		fireFigureMoved();
		repaint();
	}

	private void erase() {
		if (parent != null && isVisible())
			parent.repaint(getBounds());
	}

	public Point getLocation() {
		return getBounds().getTopLeft();
	}

	public Dimension getSize() {
		return getBounds().getSize();
	}

	public Insets getInsets() {
		// Always empty insets, as this stub has no border; draw2d's Figure takes its insets from
		// its border.
		return NO_INSETS;
	}

	public Rectangle getClientArea() {
		return getClientArea(new Rectangle());
	}

	/** Writes the area inside the insets into r, at (0, 0) when this uses local coordinates. */
	public Rectangle getClientArea(Rectangle r) {
		r.setBounds(getBounds());
		Insets i = getInsets();
		r.setBounds(r.x + i.left, r.y + i.top, r.width - i.left - i.right, r.height - i.top - i.bottom);
		if (useLocalCoordinates())
			r.setLocation(0, 0);
		return r;
	}

	/** The size this figure would like; here, its current size. */
	public Dimension getPreferredSize(int wHint, int hHint) {
		return getSize();
	}

	public boolean containsPoint(int x, int y) {
		return getBounds().contains(x, y);
	}

	public boolean containsPoint(Point p) {
		return containsPoint(p.x, p.y);
	}

	public boolean intersects(Rectangle r) {
		return getBounds().intersects(r);
	}

	/** The visible figure deepest in this tree that holds the point (in this figure's bounds' coordinates). */
	public IFigure findFigureAt(int x, int y) {
		if (!isVisible() || !containsPoint(x, y))
			return null;
		Point p = new Point(x, y);
		translateFromParent(p);
		for (int i = children.size() - 1; i >= 0; i--) {
			IFigure hit = children.get(i).findFigureAt(p.x, p.y);
			if (hit != null)
				return hit;
		}
		return this;
	}

	// coordinates

	/** Whether the children's coordinates are relative to this figure's client area. */
	protected boolean useLocalCoordinates() {
		return false;
	}

	public boolean isCoordinateSystem() {
		return useLocalCoordinates();
	}

	/** Maps t from this figure's client coordinates into its parent's. */
	public void translateToParent(Translatable t) {
		if (useLocalCoordinates())
			t.performTranslate(getBounds().x + getInsets().left, getBounds().y + getInsets().top);
	}

	public void translateFromParent(Translatable t) {
		if (useLocalCoordinates())
			t.performTranslate(-getBounds().x - getInsets().left, -getBounds().y - getInsets().top);
	}

	/** Maps t from this figure's bounds' coordinates to the root's. */
	public void translateToAbsolute(Translatable t) {
		if (parent != null) {
			parent.translateToParent(t);
			parent.translateToAbsolute(t);
		}
	}

	public void translateToRelative(Translatable t) {
		if (parent != null) {
			parent.translateToRelative(t);
			parent.translateFromParent(t);
		}
	}

	// state

	protected final void setFlag(int flag, boolean value) {
		flags = value ? flags | flag : flags & ~flag;
	}

	protected final boolean getFlag(int flag) {
		return (flags & flag) != 0;
	}

	public boolean isVisible() {
		return getFlag(FLAG_VISIBLE);
	}

	public void setVisible(boolean visible) {
		if (visible == isVisible())
			return;
		if (!visible)
			erase();
		setFlag(FLAG_VISIBLE, visible);
		if (visible)
			erase();
		revalidate();
	}

	/** The cursor shown over this figure; a plain figure shows its parent's. */
	public Cursor getCursor() {
		// No cursor of its own can be set here; draw2d's Figure returns the one set with setCursor
		// and asks the parent only when none is set.
		return parent != null ? parent.getCursor() : null;
	}

	// listeners

	public void addFigureListener(FigureListener listener) {
		figureListeners.add(listener);
	}

	public void removeFigureListener(FigureListener listener) {
		figureListeners.remove(listener);
	}

	protected void fireFigureMoved() {
		for (FigureListener l : figureListeners.toArray(new FigureListener[0]))
			l.figureMoved(this);
	}

	// validation

	public void invalidate() {
		setFlag(FLAG_VALID, false);
	}

	/** Marks this and its ancestors invalid and asks the update manager to validate them. */
	public void revalidate() {
		invalidate();
		if (parent == null || isValidationRoot())
			getUpdateManager().addInvalidFigure(this);
		else
			parent.revalidate();
	}

	/** Whether revalidation stops here rather than going on to the parent. */
	protected boolean isValidationRoot() {
		return false;
	}

	public void validate() {
		if (getFlag(FLAG_VALID))
			return;
		setFlag(FLAG_VALID, true);
		// No layout happens before the children are validated; draw2d's Figure calls layout() at
		// this point.
		for (IFigure child : children)
			child.validate();
	}

	// painting

	public UpdateManager getUpdateManager() {
		return parent != null ? parent.getUpdateManager() : UpdateManager.NONE;
	}

	public void repaint() {
		repaint(getBounds());
	}

	public void repaint(Rectangle r) {
		repaint(r.x, r.y, r.width, r.height);
	}

	/** Asks for the area (in this figure's bounds' coordinates) to be painted again. */
	public void repaint(int x, int y, int w, int h) {
		if (isVisible())
			getUpdateManager().addDirtyRegion(this, x, y, w, h);
	}

	public void paint(Graphics graphics) {
		// Sets no colours or font and paints no border, unlike draw2d's Figure, which applies its
		// own colours and font first and paints the border last.
		graphics.pushState();
		try {
			paintFigure(graphics);
			graphics.restoreState();
			paintClientArea(graphics);
		} finally {
			graphics.popState();
		}
	}

	/** Paints the figure itself; a plain figure has nothing of its own to paint. */
	protected void paintFigure(Graphics graphics) {
	}

	protected void paintClientArea(Graphics graphics) {
		if (children.isEmpty())
			return;
		if (useLocalCoordinates())
			graphics.translate(getBounds().x + getInsets().left, getBounds().y + getInsets().top);
		graphics.pushState();
		paintChildren(graphics);
		graphics.popState();
	}

	protected void paintChildren(Graphics graphics) {
		Rectangle clip = new Rectangle();
		for (int i = 0; i < children.size(); i++) {
			IFigure child = children.get(i);
			if (child.isVisible() && child.intersects(graphics.getClip(clip))) {
				graphics.clipRect(child.getBounds());
				child.paint(graphics);
				graphics.restoreState();
			}
		}
	}
}
