/*
 * Wraps a model GPointList so it can be passed wherever draw2d expects a PointList, the opposite
 * direction to PointListProxy. Every override forwards to the wrapped list. Incoming draw2d
 * points, rectangles and lists are converted by EclipseGeometry on the way in, and results are
 * converted back on the way out. The wrapped list holds the points, so edits made through the
 * proxy or directly on the model list show up in both.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class PointListReverseProxy extends PointList {
	private static final long serialVersionUID = -3034836861283572862L;
	/**
	 * The wrapped model list. Every override reads or changes this list.
	 */
	private final GPointList gPointList;
	/**
	 * Scratch model point reused by the converting calls on this instance, both for incoming
	 * draw2d points and for index lookups.
	 */
	private final GPrecisionPoint tempPoint = EclipseGeometry.newOMPrecisionPoint();

	public PointListReverseProxy(GPointList gPointList) {
		this.gPointList = gPointList;
	}

	@Override
	public void addAll(PointList points) {
	    gPointList.addAll(EclipseGeometry.toPointList(points));
	}

	@Override
	public void addPoint(Point point) {
	    // The draw2d point is converted into the scratch model point before the model list appends
	    // it.
	    gPointList.addPoint(EclipseGeometry.toPoint(tempPoint, point));
	}

	@Override
	public void addPoint(int x, int y) {
		gPointList.addPoint(x, y);
	}
	@Override
	public Rectangle getBounds() {
		return EclipseGeometry.fromRectangle(gPointList.getBounds());
	}

	@Override
	public PointList getCopy() {
		return EclipseGeometry.fromPointList(gPointList);
	}
	@Override
	public Point getFirstPoint() {
		// The cast selects the OMPoint overload of fromPoint. A first point of any other runtime
		// type throws ClassCastException.
		return EclipseGeometry.fromPoint((OMPoint) gPointList.getFirstPoint());
	}
	@Override
	public Point getLastPoint() {
		return EclipseGeometry.fromPoint(gPointList.getLastPoint());
	}
	@Override
	public boolean equals(Object o) {
		// A proxy equals itself; otherwise compares the wrapped GPointList with o.
		if (o == this) {
			return true;
		}
		return gPointList.equals(o);
	}
	@Override
	public Point getMidpoint() {
		return EclipseGeometry.fromPoint(gPointList.getMidpoint());
	}
	@Override
	public Point getPoint(int i) {
		// The model list loads the i-th point into the scratch point, which EclipseGeometry then
		// converts to a draw2d point.
		return EclipseGeometry.fromPoint(gPointList.getPoint(tempPoint, i));
	}
	@Override
	public Point getPoint(Point point, int i) {
		// Same lookup as getPoint(int), but the caller's draw2d point is passed to EclipseGeometry
		// as the conversion target.
		return EclipseGeometry.fromPoint(point, gPointList.getPoint(tempPoint, i));
	}
	@Override
	public void insertPoint(Point point, int index) {
		gPointList.insertPoint(EclipseGeometry.toPoint(tempPoint, point), index);
	}
	@Override
	public boolean intersects(Rectangle r) {
		return gPointList.intersects(EclipseGeometry.toRectangle(r));
	}
	@Override
	public void performScale(double scale) {
		gPointList.performScale(scale);
	}
	@Override
	public void performTranslate(int dx, int dy) {
		gPointList.performTranslate(dx, dy);
	}
	@Override
	public void removeAllPoints() {
	    gPointList.removeAllPoints();
	}
	@Override
	public Point removePoint(int index) {
		// The removed model point is converted with a freshly created draw2d Point as the target
		// rather than a shared one.
		return EclipseGeometry.fromPoint(new Point(), gPointList.removePoint(index));
	}
	@Override
	public void reverse() {
		gPointList.reverse();
	}
	@Override
	public String toString() {
		return gPointList.toString();
	}
	@Override
	public void setPoint(Point point, int index) {
		// The draw2d point goes through the scratch model point. Index rules are those of the
		// wrapped list.
		gPointList.setPoint(EclipseGeometry.toPoint(tempPoint, point), index);
	}
	@Override
	public void setSize(int size) {
		gPointList.setSize(size);
	}
	@Override
	public int size() {
		return gPointList.size();
	}
	@Override
	public int[] toIntArray() {
		return gPointList.toIntArray();
	}
	@Override
	public void translate(int x, int y) {
		gPointList.translate(x, y);
	}
	@Override
	public void transpose() {
		gPointList.transpose();
	}
	@Override
	public boolean polygonContainsPoint(int xPoint, int yPoint) {
		return gPointList.polygonContainsPoint(xPoint, yPoint);
	}
	@Override
	public boolean polylineContainsPoint(int xPoint, int yPoint, int threshold) {
		return gPointList.polylineContainsPoint(xPoint, yPoint, threshold);
	}
}
