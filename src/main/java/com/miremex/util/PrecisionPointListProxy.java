/*
 * Presents an EclipsePrecisionPointList as a GPrecisionPointList<OMPoint2D>, so model code sees
 * draw2d points with double-precision coordinates. Calls that take or return doubles or precision
 * types go straight to the wrapped list, converted by EclipseGeometry. The int-based GPointList
 * calls are handed to an inner PointListProxy built over the same list. Because both paths end at
 * one list, a point added or removed through either path is seen by the other. For example, after
 * removePrecisePoint(1) on a three-point list, size() through the inner proxy reports 2.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PrecisionPointListProxy extends GPrecisionPointList<OMPoint2D> {
	private static final long serialVersionUID = -1688682873720785626L;

	/**
	 * The wrapped precision list, target of every double-valued and precision call in this class.
	 */
	private final EclipsePrecisionPointList precisionPointList;
	/**
	 * Scratch draw2d point for this class's own index lookups. The inner proxy keeps a separate
	 * one.
	 */
	private final PrecisionPoint tempPoint = EclipseGeometry.newEPrecisionPoint();
	/**
	 * Int-based view over the same wrapped list, used by every call below the delegate marker.
	 */
	private final PointListProxy pointListProxy;
	
	public PrecisionPointListProxy(EclipsePrecisionPointList pointList) {
		this.precisionPointList = pointList;
		// Passing the same list object here keeps both views on one set of points.
		this.pointListProxy = new PointListProxy(pointList);
	}
	
	@Override
	public void addPoint(double x, double y) {
		precisionPointList.addPoint(x, y);
	}
	@Override
	public GPrecisionRectangle getPreciseBounds() {
		// The cast requires EclipseGeometry to return a GPrecisionRectangle for the precise
		// bounds. Any other type throws ClassCastException.
		return (GPrecisionRectangle) EclipseGeometry.toRectangle(precisionPointList.getPreciseBounds());
	}
	public GPrecisionPointList getPreciseCopy() {
		return EclipseGeometry.toPointList(precisionPointList);
	}
	public GPrecisionPoint getPreciseFirstPoint() {
		// A new GPrecisionPoint is created as the conversion target on each call, so returned
		// points are not shared between calls.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getFirstPoint());
	}
	@Override
	public GPrecisionPoint getLastPoint() {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getLastPoint());
	}
	/**
	 * Same path and result as getLastPoint.
	 */
	public GPrecisionPoint getPreciseLastPoint() {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getLastPoint());
	}
	public GPrecisionPoint getPreciseMidpoint() {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getMidpoint());
	}

	public GPrecisionPoint getPrecisePoint(int i) {
		// draw2d getPoint(Point, int) loads the i-th point into the scratch point, and its values
		// are then converted into a new GPrecisionPoint.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getPoint(tempPoint, i));
	}
	
	@Override
	public GPrecisionPoint getPoint(GPrecisionPoint point, int i) {
		// Routes the precision overload of getPoint to getPrecisePoint, so both fill the caller's
		// point the same way.
		return getPrecisePoint(point, i);
	}
	public GPrecisionPoint getPrecisePoint(GPrecisionPoint point, int i) {
		return EclipseGeometry.toPoint(point, precisionPointList.getPoint(tempPoint, i));
	}
	
	@Override
	public void performTranslate(double dx, double dy) {
		precisionPointList.performTranslate(dx, dy);
	}
	@Override
	public GPrecisionPoint removePrecisePoint(int index) {
		// Removes through the precision list and returns a new GPrecisionPoint. removePoint below
		// removes the same element through the int path but returns a GPoint.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.removePoint(index));
	}
	@Override
	public double[] toDoubleArray() {
		return precisionPointList.toDoubleArray();
	}
	@Override
	public void translate(double x, double y) {
		precisionPointList.translate(x, y);
	}
	@Override
	public OMPoint2D getFirstPoint_2() {
		// Same conversion as getPreciseFirstPoint, typed as OMPoint2D.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getFirstPoint());
	}

	public OMPoint2D get_2(int index) {
		// Same lookup as getPrecisePoint(int), typed as OMPoint2D and using this class's scratch
		// point.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), precisionPointList.getPoint(tempPoint, index));
	}

	@Override
	public OMPoint get(OMPoint point, int i) {
		// The i-th point is loaded into the scratch point and converted using the caller's OMPoint
		// as the target.
		return EclipseGeometry.toPoint(point, precisionPointList.getPoint(tempPoint, i));
	}
	
	// delegate pointListProxy methods
	@Override
	public void addAll(GPointList points) {
		pointListProxy.addAll(points);
	}
	@Override public void addPoint(OMPoint point) {
		pointListProxy.addPoint(point);
	}
	@Override public void addPoint(int x, int y) {
		pointListProxy.addPoint(x, y);
	}
	@Override
	public GRectangle getBounds() {
		return pointListProxy.getBounds();
	}
	@Override public GPointList getCopy() {
		return pointListProxy.getCopy();
	}
	@Override public boolean equals(Object o) {
		// Equal to itself. Otherwise the inner proxy decides, which compares the wrapped list with
		// o unless o is that inner proxy.
		return o == this || pointListProxy.equals(o);
	}
	@Override public GPoint getMidpoint() {
		return pointListProxy.getMidpoint();
	}
	@Override public GPoint getPoint(int i) {
		// GPoint results come from the inner proxy's own scratch lookup, not from this class's
		// tempPoint.
		return pointListProxy.getPoint(i);
	}
	@Override public GPoint getPoint(GPoint point, int i) {
		return pointListProxy.getPoint(point, i);
	}
	@Override
	public void insertPoint(OMPoint point, int index) {
		pointListProxy.insertPoint(point, index);
	}
	@Override public boolean intersects(GRectangle r) {
		return pointListProxy.intersects(r);
	}
	@Override public void performScale(double scale) {
		pointListProxy.performScale(scale);
	}
	@Override
	public void performTranslate(int dx, int dy) {
		pointListProxy.performTranslate(dx, dy);
	}
	@Override public void removeAllPoints() {
		pointListProxy.removeAllPoints();
	}
	@Override public GPoint removePoint(int index) {
		return pointListProxy.removePoint(index);
	}
	@Override public void reverse() {
		pointListProxy.reverse();
	}
	@Override public String toString() {
		return pointListProxy.toString();
	}
	@Override
	public void setPoint(OMPoint point, int index) {
		pointListProxy.setPoint(point, index);
	}
	@Override public void setSize(int size) {
		pointListProxy.setSize(size);
	}
	@Override public int size() {
		return pointListProxy.size();
	}
	@Override public int[] toIntArray() {
		return pointListProxy.toIntArray();
	}
	@Override
	public void translate(int x, int y) {
		pointListProxy.translate(x, y);
	}
	@Override public void transpose() {
		pointListProxy.transpose();
	}
	@Override
	public boolean polygonContainsPoint(int xPoint, int yPoint) {
		return pointListProxy.polygonContainsPoint(xPoint, yPoint);
	}
	@Override
	public boolean polylineContainsPoint(int xPoint, int yPoint, int threshold) {
		return pointListProxy.polylineContainsPoint(xPoint, yPoint, threshold);
	}
}
