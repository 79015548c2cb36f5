/*
 * Static geometry helpers over model elements: one finds the point where a connection attaches,
 * and the others measure from an element's position to the edge of its bounds, along a straight
 * direction or along the tangent of a curve.
 */
package com.miremex.ui;

import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Where connections (connectors, flows, links) meet the elements they connect: the connection
 * point of an element, and how far a connection stays off it (the distance from its position to
 * the border of its bounds, ConnectionHelper.getBoundsOf, in a direction).
 */
public class ConnectionGeometryHelper {

	/**
	 * Sets point to where a connection meets the connectable: for a port of an embedded object
	 * the port's place on the object's icon, for any other graphical element its position. Other
	 * connectables leave point as it is.
	 */
	public static void findConnectablePoint(IConnectable connectable, Point point) {
		PrecisionPoint p = null;
		if (connectable instanceof EmbeddedConnectableReference<?> ref && ref.getItem() instanceof OMPort port) {
			p = new PrecisionPoint();
			PointGeometry.getPortLocation(ref.getEmbeddedObject(), port, p);
		} else if (connectable instanceof OMAbstractGraphicalElement e) {
			p = new PrecisionPoint(e.getX(), e.getY());
		}
		if (p == null)
			return;
		// A PrecisionPoint keeps the exact coordinates; a plain Point gets the integer fields of
		// p.
		if (point instanceof PrecisionPoint precise)
			precise.setPreciseLocation(p);
		else
			point.setLocation(p.x, p.y);
	}

	/**
	 * The distance from the element's position to the border of its bounds along the direction
	 * at the angle (degrees, from the x axis toward the y axis); 0 for anything else than a
	 * graphical element or a position outside its bounds.
	 */
	public static double getDistanceToBounds(Object element, float angleDegrees) {
		if (!(element instanceof AbstractGraphicalElement e))
			return 0;
		PrecisionRectangle b = new PrecisionRectangle();
		ConnectionHelper.getBoundsOf(b, e);
		double a = Math.toRadians(angleDegrees), dx = Math.cos(a), dy = Math.sin(a);
		double x = e.getX(), y = e.getY();
		if (x < b.preciseX() || y < b.preciseY() || x > b.preciseX() + b.preciseWidth() || y > b.preciseY() + b.preciseHeight())
			return 0;
		// Walks the ray from the position: for each axis it takes the distance to the border it
		// heads toward, and the smaller one is hit first. Example: bounds (0,0,100,50), position
		// (50,25) and 45 degrees give 50/0.707 ≈ 70.7 and 25/0.707 ≈ 35.4, so 35.4.
		double t = Double.MAX_VALUE;
		// An axis the direction barely moves along is skipped, which avoids dividing by almost
		// zero.
		if (Math.abs(dx) > PointGeometry.EPSILON)
			t = Math.min(t, ((dx > 0 ? b.preciseX() + b.preciseWidth() : b.preciseX()) - x) / dx);
		if (Math.abs(dy) > PointGeometry.EPSILON)
			t = Math.min(t, ((dy > 0 ? b.preciseY() + b.preciseHeight() : b.preciseY()) - y) / dy);
		// If neither axis counts, t keeps its starting value and 0 is returned.
		return t == Double.MAX_VALUE ? 0 : t;
	}

	/**
	 * The same distance for a curved connection that leaves the element along a circle about
	 * (centerX, centerY), given in coordinates whose origin is the element's position: the
	 * distance along the circle's tangent there (perpendicular to the radius). height, the
	 * curve's bulge, picks which way along the tangent.
	 */
	public static double getCurvedDistanceToBounds(Object element, double centerX, double centerY, double height) {
		double sign = height < 0 ? -1 : 1;
		// atan2 of (sign·centerX, -sign·centerY) is the angle of (-sign·centerY, sign·centerX),
		// the radius turned a quarter turn. Center (0, 10) with height 1 gives 180 degrees, toward
		// the left border; a negative height gives 0; height 0 counts as positive.
		return getDistanceToBounds(element, (float) Math.toDegrees(Math.atan2(sign * centerX, -sign * centerY)));
	}
}
