// Stands in for draw2d's IFigure; written from the project's callers.
package org.eclipse.draw2d;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.swt.graphics.Cursor;

/** A lightweight graphical object in a tree of figures drawn on one canvas. See {@link Figure}. */
public interface IFigure {
	void add(IFigure child);

	void add(IFigure child, int index);

	void add(IFigure child, Object constraint);

	void add(IFigure child, Object constraint, int index);

	void remove(IFigure child);

	List<IFigure> getChildren();

	IFigure getParent();

	void setParent(IFigure parent);

	Rectangle getBounds();

	void setBounds(Rectangle r);

	Insets getInsets();

	Rectangle getClientArea();

	Dimension getPreferredSize(int wHint, int hHint);

	Rectangle getClientArea(Rectangle r);

	boolean containsPoint(int x, int y);

	boolean containsPoint(Point p);

	boolean intersects(Rectangle r);

	IFigure findFigureAt(int x, int y);

	boolean isVisible();

	void setVisible(boolean visible);

	Cursor getCursor();

	void paint(Graphics graphics);

	void repaint();

	void repaint(Rectangle r);

	void repaint(int x, int y, int w, int h);

	UpdateManager getUpdateManager();

	void invalidate();

	void revalidate();

	void validate();

	boolean isCoordinateSystem();

	void translateToParent(Translatable t);

	void translateFromParent(Translatable t);

	void translateToAbsolute(Translatable t);

	void translateToRelative(Translatable t);

	void addFigureListener(FigureListener listener);

	void removeFigureListener(FigureListener listener);
}
