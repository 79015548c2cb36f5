/*
 * Point-list access for editables that hold polylines. Every default mutator follows the same
 * pattern: it fetches the list with getPoints, changes it, then passes it back through setPoints,
 * so the implementation can store or react to the new list. Double coordinates are wrapped in
 * PrecisionPoint so that fractional values are kept.
 */
package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public interface IPointable {
	PointList getPoints();
	void setPoints(PointList value);
	int getPointsCount();
	Point getPoint(int idx);
	default void setPoint(Point p, int idx) {
		PointList points = getPoints();
		points.setPoint(p, idx);
		setPoints(points);
	}
	default void setPoint(double x, double y, int idx) {
		setPoint(new PrecisionPoint(x,y), idx);
	}
	default void addPoint(double x, double y) {
		PointList points = getPoints();
		points.addPoint(new PrecisionPoint(x,y));
		setPoints(points);
	}
	default void addPoint(Point p) {
		// Uses preciseX and preciseY so that fractional parts of a precision point survive the
		// copy.
		addPoint(p.preciseX(), p.preciseY());
	}
	
	default void insertPoint(Point p, int idx) {
		PointList points = getPoints();
		points.insertPoint(p, idx);
		setPoints(points);
	}
	default void insertPoint(double x, double y, int idx) {
		insertPoint(new PrecisionPoint(x,y),idx);
	}

	default void removePoint(int idx) {
		PointList points = getPoints();
		points.removePoint(idx);
		setPoints(points);
	}
}
