/*
 * Adapts a draw2d PointList to the GPointList<OMPoint> interface, so model code can read and edit
 * a draw2d point list in place. Each override forwards to the wrapped list. Points, rectangles and
 * whole lists that cross the boundary are converted by EclipseGeometry. Counts, offsets, scale
 * factors and int arrays pass through unchanged. Nothing is copied at construction, so changes
 * made through the proxy and through the wrapped list are seen by both.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class PointListProxy extends GPointList<OMPoint> {
	private static final long serialVersionUID = -3034836861283572862L;
	/**
	 * The wrapped draw2d list. Every read and write lands here, and it stays fixed for the proxy's
	 * lifetime.
	 */
	private final PointList pointList;
	/**
	 * Scratch draw2d point shared by all converting calls on this instance. After a call it holds
	 * whatever that call last put into it.
	 */
	private final Point tempPoint = EclipseGeometry.newEPrecisionPoint();
	
	public PointListProxy(PointList pointList) {
		this.pointList = pointList;
	}
	
	@Override
	public void addAll(GPointList points) {
		pointList.addAll(EclipseGeometry.fromPointList(points));
	}
	@Override public void addPoint(OMPoint point) {
		// The OMPoint is converted through the scratch point before draw2d appends it.
		pointList.addPoint(EclipseGeometry.fromPoint(tempPoint, point));
	}
	@Override public void addPoint(int x, int y) {
		pointList.addPoint(x, y);
	}
	@Override
	public GRectangle getBounds() {
		return EclipseGeometry.toRectangle(pointList.getBounds());
	}
	@Override public GPointList getCopy() {
		return EclipseGeometry.toPointList(pointList);
	}
	@Override public OMPoint getFirstPoint() {
		return EclipseGeometry.toPoint(pointList.getFirstPoint());
	}
	@Override public GPoint getLastPoint() {
		return EclipseGeometry.toPoint(pointList.getLastPoint());
	}
	@Override public boolean equals(Object o) {
		// Equal to itself; otherwise compares the wrapped draw2d list with o.
		return o == this || pointList.equals(o);
	}
	@Override public GPoint getMidpoint() {
		return EclipseGeometry.toPoint(pointList.getMidpoint());
	}
	@Override public GPoint getPoint(int i) {
		// draw2d getPoint(Point, int) loads the i-th coordinates into the scratch point, and
		// EclipseGeometry then converts that into a model point.
		return EclipseGeometry.toPoint(pointList.getPoint(tempPoint, i));
	}
	@Override public GPoint getPoint(GPoint point, int i) {
		// Same lookup as getPoint(int), but the caller's point is handed to EclipseGeometry as the
		// conversion target.
		return EclipseGeometry.toPoint(point, pointList.getPoint(tempPoint, i));
	}
	@Override
	public void insertPoint(OMPoint point, int index) {
		// The point goes through the scratch point before insertion. Valid index values are those
		// draw2d accepts for insertPoint.
		pointList.insertPoint(EclipseGeometry.fromPoint(tempPoint, point), index);
	}
	@Override public boolean intersects(GRectangle r) {
		return pointList.intersects(EclipseGeometry.fromRectangle(r));
	}
	@Override public void performScale(double scale) {
		pointList.performScale(scale);
	}
	@Override
	public void performTranslate(int dx, int dy) {
		pointList.performTranslate(dx, dy);
	}
	@Override public void removeAllPoints() {
		pointList.removeAllPoints();
	}
	@Override public GPoint removePoint(int index) {
		// draw2d returns the removed point. Its values are converted with a freshly created GPoint
		// as the target rather than the shared scratch point.
		return EclipseGeometry.toPoint(new GPoint(), pointList.removePoint(index));
	}
	@Override public void reverse() {
		pointList.reverse();
	}
	@Override public String toString() {
		return pointList.toString();
	}
	@Override
	public void setPoint(OMPoint point, int index) {
		pointList.setPoint(EclipseGeometry.fromPoint(tempPoint, point), index);
	}
	@Override public void setSize(int size) {
		pointList.setSize(size);
	}
	@Override public int size() {
		return pointList.size();
	}
	@Override public int[] toIntArray() {
		return pointList.toIntArray();
	}
	@Override
	public void translate(int x, int y) {
		pointList.translate(x, y);
	}
	@Override public void transpose() {
		pointList.transpose();
	}
	@Override
	public boolean polygonContainsPoint(int xPoint, int yPoint) {
		return pointList.polygonContainsPoint(xPoint, yPoint);
	}
	@Override
	public boolean polylineContainsPoint(int xPoint, int yPoint, int threshold) {
		return pointList.polylineContainsPoint(xPoint, yPoint, threshold);
	}

	@Override
	public OMPoint get(int index) {
		return EclipseGeometry.toPoint(pointList.getPoint(tempPoint, index));
	}
	@Override
	public OMPoint get(OMPoint point, int i) {
		// The caller's point is first converted into the scratch point. draw2d getPoint then loads
		// the i-th coordinates into that same scratch point, so only those coordinates reach the
		// conversion into the caller's point.
		return EclipseGeometry.toPoint(point, pointList.getPoint(EclipseGeometry.fromPoint(tempPoint, point), i));
	}
}
