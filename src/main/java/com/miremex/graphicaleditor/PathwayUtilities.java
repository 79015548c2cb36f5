package com.miremex.graphicaleditor;

import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

public class PathwayUtilities {
	
	/**
	 * Points come in triples: an anchor at 3k followed by its two control points. Any index in a
	 * triple maps to that triple's anchor, so index 7 gives base 6 and the distance from point 6
	 * to point 7. An index out of range gives 0.
	 */
	public static double getRadius(PointList points, int index) {
		if (index < 0 || index >= points.size()) return 0;
		
		int base = (index / 3) * 3;
		return points.getPoint(base).getDistance(points.getPoint(base + 1));
	}
	
	public static void updateRadius(PointList points, int index) {
		if (index < 0 || index >= points.size()) return;
		
		int fp = index / 3;
		
		PrecisionPoint p0 = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		points.getPoint(p0, 3 * fp);				// anchor point
		points.getPoint(p1, 3 * fp + 1);			// first control point
		double radius = p0.getDistance(p1);
		
		setRadius(points, index, radius);
	}
	
	/**
	 * Sets both control points of the triple containing index at distance radius on opposite sides
	 * of its anchor. The direction depends on where the anchor is: the first anchor, the last
	 * anchor, or an anchor in the middle.
	 */
	public static void setRadius(PointList points, int index, double radius) {
		if (index < 0 || index >= points.size()) return;
		
		int fp = index / 3;			// index of first point of segment
		
		PrecisionPoint p0 = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();
		
		Vector bisector = null;
		if (fp == 0) {
			points.getPoint(p0, 3 * fp);
			points.getPoint(p1, 3 * (fp + 1));
			bisector = new Vector(p1, p0);
			
			// If the first and second anchors coincide, there is no direction to be perpendicular
			// to, so the horizontal direction is used.
			if (PointGeometry.isZero(bisector.getLength())) {
				bisector = new Vector(1, 0);
			} else { 
				bisector = bisector.getOrthogonalComplement();
			}
		} else {
			// This is the last triple, so the direction is perpendicular to the line from the
			// previous anchor.
			if (fp == points.size() / 3 - 1) {
				points.getPoint(p1, 3 * (fp - 1));
				points.getPoint(p2, 3 * (fp - 0));
				bisector = new Vector(p2, p1).getOrthogonalComplement();
			} else {
				// bisector between two segments
				points.getPoint(p0, 3 * (fp - 1));		// last point of first segment
				points.getPoint(p1, 3 * (fp - 0));		// first point of both segments
				points.getPoint(p2, 3 * (fp + 1));		// second point of second segment
	
				Vector v0 = PointGeometry.normalize(new Vector(p1, p0));		// reverted start of first segment 
				Vector v1 = PointGeometry.normalize(new Vector(p1, p2));		// start of second segment
				
				double af0 = PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, v0); 
				double af1 = PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, v1);
				
				// Rotating the base direction by af0 and then by half of (af1 - af0) gives the
				// direction halfway between v0 and v1.
				PrecisionPoint p = PointGeometry.BASE_DIRECTION.toPoint();
				PointGeometry.rotate(p, (float)af0);
				PointGeometry.rotate(p, (float)((af1 - af0) / 2));
				
				bisector = new Vector(p);
				// The sign is flipped so that the bisector always lies on the same side of v1.
				if (bisector.getCrossProduct(v1) < 0) bisector = bisector.getMultiplied(-1);
			}
		}
		
		PrecisionPoint anchor = new PrecisionPoint();
		points.getPoint(anchor, 3 * fp);
		Vector radiusVector = PointGeometry.normalize(bisector).getMultiplied(radius);
		
		// cp1 and cp2 mirror each other, so the anchor stays the midpoint of its two control
		// points.
		Point cp1 = anchor.getTranslated(radiusVector.x, radiusVector.y);
		Point cp2 = anchor.getTranslated(-radiusVector.x, -radiusVector.y);
		points.setPoint(cp1, 3 * fp + 1);
		points.setPoint(cp2, 3 * fp + 2);
	}
	
	/**
	 * For the first and last anchors this equals the radius. Otherwise it is the distance from the
	 * first control point to the line through the previous anchor and this anchor. It is 0 when
	 * those two anchors coincide.
	 */
	public static double getHeight(PointList points, int index) {
		if (index < 0 || index >= points.size()) return 0;
		
		int fp = index / 3;			// index of first point of segment
		if (fp == 0 || fp == points.size() / 3 - 1) return getRadius(points, index);
	
		PrecisionPoint p0 = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint pc = new PrecisionPoint();

		points.getPoint(p1, 3 * fp);		// anchor point
		points.getPoint(p0, 3 * fp - 3);	// previous anchor point
		points.getPoint(pc, 3 * fp + 1);	// control point
		

		if (p0.getDistance(p1) == 0) return 0;	
		
		return new Straight(p0, p1).getDistance(new Vector(pc));
	}
	
	/**
	 * End anchors return height unchanged. For a middle anchor, the angle between the neighbouring
	 * anchors is taken in degrees, halved and converted to radians. For example, 90 degrees with
	 * height 10 gives 10 / sin(45 degrees), about 14.14.
	 */
	public static double getRadiusByHeight(PointList points, int index, double height) {
		if (index < 0 || index >= points.size()) return 0;
		
		int fp = index / 3;			// index of first point of segment
		if (fp == 0 || fp == points.size() / 3 - 1) return height;
	
		PrecisionPoint p0 = new PrecisionPoint();
		PrecisionPoint p1 = new PrecisionPoint();
		PrecisionPoint p2 = new PrecisionPoint();

		
		points.getPoint(p1, 3 * fp);			// anchor point
		points.getPoint(p0, 3 * fp - 3);	// previous anchor point
		points.getPoint(p2, 3 * fp + 3);	// next anchor point
		
		// A height of 0 gives 0. If the anchors are collinear, the height is returned in place of a
		// value computed from the angle.
		if (height == 0) return 0;
		
		if (PointGeometry.isCollinear(p0, p2, p1)) return height;
		
		double alpha = new Vector(p1, p0).getAngle(new Vector(p1, p2)) / 2 * Math.PI / 180.0;  
		return Math.abs(height / Math.sin(alpha));
	}
}
