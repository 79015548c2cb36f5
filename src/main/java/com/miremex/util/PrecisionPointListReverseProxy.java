/*
 * Presents a model GPrecisionPointList as an EclipsePrecisionPointList, the reverse of
 * PrecisionPointListProxy, so draw2d code can use model points with double-precision coordinates.
 * Double-valued and precision-point calls go straight to the wrapped list with EclipseGeometry
 * conversions. Every int-based PointList call except removePoint is handed to an inner
 * PointListReverseProxy built over the same list. Both routes end at the one model list, so a
 * change made through either is seen by the other.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrecisionPointListReverseProxy extends EclipsePrecisionPointList {
	private static final long serialVersionUID = -1688682873720785626L;

	/**
	 * The wrapped model list, target of the double-valued and precision calls.
	 */
	private final GPrecisionPointList<?> gPrecisionPointList;
	/**
	 * Scratch model point for this class's own index lookups, separate from the one inside the
	 * inner proxy.
	 */
	private final GPrecisionPoint tempPoint = EclipseGeometry.newOMPrecisionPoint();
	/**
	 * Int-based view over the same model list, built in the constructor from the same object.
	 */
	private final PointListReverseProxy pointListProxy;

	public PrecisionPointListReverseProxy(GPrecisionPointList<?> gPointList) {
		this.gPrecisionPointList = gPointList;
		this.pointListProxy = new PointListReverseProxy(gPointList);
	}

	@Override
	public void addPoint(double x, double y) {
		gPrecisionPointList.addPoint(x, y);
	}
	@Override
	public PrecisionRectangle getPreciseBounds() {
		// The cast requires EclipseGeometry to return a PrecisionRectangle for the model's precise
		// bounds. Any other type throws ClassCastException.
		return (PrecisionRectangle) EclipseGeometry.fromRectangle(gPrecisionPointList.getPreciseBounds());
	}

	@Override
	public PrecisionPoint getLastPoint() {
		return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getLastPoint());
	}
	@Override
	public PrecisionPoint getPrecisePoint(int i) {
		// The model list loads the i-th point into the scratch point, which is then converted into
		// a new PrecisionPoint.
		return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getPoint(tempPoint, i));
	}
	
	@Override
	public PrecisionPoint getPoint(PrecisionPoint point, int i) {
		// Routes the precision overload of getPoint to getPrecisePoint, so both fill the caller's
		// point the same way.
		return getPrecisePoint(point, i);
	}
	@Override
	public PrecisionPoint getPrecisePoint(PrecisionPoint point, int i) {
		// The caller's PrecisionPoint is the conversion target, and the scratch point carries the
		// i-th model coordinates.
		return EclipseGeometry.fromPoint(point, gPrecisionPointList.getPoint(tempPoint, i));
	}

	@Override
	public void performTranslate(double dx, double dy) {
		gPrecisionPointList.performTranslate(dx, dy);
	}
	@Override
	public double[] toDoubleArray() {
		return gPrecisionPointList.toDoubleArray();
	}

	@Override
	public int[] toIntArray() {
		// Routed through the int-based inner proxy rather than the precision list.
		return pointListProxy.toIntArray();
	}	
	@Override
	public void translate(double x, double y) {
		gPrecisionPointList.translate(x, y);
	}

	@Override
	public PrecisionPoint getFirstPoint() {
		// Uses the model list's OMPoint2D-typed getFirstPoint_2 and converts the result into a new
		// PrecisionPoint.
		return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.getFirstPoint_2());
	}

	// delegate pointListProxy methods
	@Override
	public void addAll(PointList points) {
		pointListProxy.addAll(points);
	}
	@Override public void addPoint(Point point) {
		pointListProxy.addPoint(point);
	}
	@Override public void addPoint(int x, int y) {
		pointListProxy.addPoint(x, y);
	}
	@Override
	public Rectangle getBounds() {
		return pointListProxy.getBounds();
	}
	@Override public PointList getCopy() {
		return pointListProxy.getCopy();
	}
	@Override public boolean equals(Object o) {
		// Equal to itself. Otherwise the inner proxy decides, which compares the wrapped model
		// list with o unless o is that inner proxy.
		return o == this || pointListProxy.equals(o);
	}
	@Override public Point getMidpoint() {
		return pointListProxy.getMidpoint();
	}
	@Override public Point getPoint(int i) {
		return pointListProxy.getPoint(i);
	}
	@Override public Point getPoint(Point point, int i) {
		return pointListProxy.getPoint(point, i);
	}
	@Override
	public void insertPoint(Point point, int index) {
		pointListProxy.insertPoint(point, index);
	}
	@Override public boolean intersects(Rectangle r) {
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
	@Override public PrecisionPoint removePoint(int index) {
		// Unlike the other int-based calls, removal goes straight to the model list's
		// removePrecisePoint, so the result is a PrecisionPoint built from the removed precision
		// model point. The element removed from the shared list is the same either way.
		return EclipseGeometry.fromPoint(new PrecisionPoint(), gPrecisionPointList.removePrecisePoint(index));
	}
	@Override public void reverse() {
		pointListProxy.reverse();
	}
	@Override public String toString() {
		return pointListProxy.toString();
	}
	@Override
	public void setPoint(Point point, int index) {
		pointListProxy.setPoint(point, index);
	}
	@Override public void setSize(int size) {
		pointListProxy.setSize(size);
	}
	@Override public int size() {
		return pointListProxy.size();
	}
	public int[] fromIntArray() {
		// Same path and result as toIntArray.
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
