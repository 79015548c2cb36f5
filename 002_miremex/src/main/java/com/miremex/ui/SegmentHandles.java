package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.util.EclipseGeometry;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Methods used to support segment handles editing.
 */
public class SegmentHandles {
	
	/**
	 * Adjusts segment handles at the joint of two Bezier curves to be in line with the line
	 * between the handles of the same line. Algorithm:
	 *   1) compute unit vector v1 between control points
	 *   2) set new control points to be 25 pt away from the anchor point in direction of v1
	 *   
	 * @param point current number of point in the point list
	 * @param list a list of points containing segment joints and handles
	 */
	public static void smoothJoint(int point, PointList list) {
		// Only anchor indices, which are multiples of 3, are handled. A negative index such as -3
		// passes the check and wraps to 9 in a 12-point list. Larger indices wrap too, so the list
		// is treated as closed.
		int pointsNumber = list.size();
		if(point % 3 != 0) return;
		if(point < 0) point +=pointsNumber;
		PrecisionPoint pointA = (PrecisionPoint) list.getPoint(point);
		PrecisionPoint pointB = (PrecisionPoint) list.getPoint((point + 3) % pointsNumber);
		
		// Handles are set 25 units along the line between the anchors. Anchors (0,0) at point and
		// (100,0) at point+3 put (25,0) at point+2 and (75,0) at point+4.
		PrecisionPoint moveVector = CurveMath.normalizeInPlace(new Vector(pointA, pointB)).toPoint();
		moveVector.performScale(25.0);
		
		PrecisionPoint post = new PrecisionPoint(pointA);
		post.translate(moveVector);
		
		moveVector.performScale(-1.0);
		
		PrecisionPoint pre = new PrecisionPoint(pointB);
		pre.translate(moveVector);
				
		list.setPoint(post, (point + 2)  % pointsNumber);
		list.setPoint(pre, (point + 4) % pointsNumber);
	}
	
	public static void movePoint(int point, Point p, PointList points) {
		movePointAndNeighbors(point, p, points, true);
	}
	
	public static void movePointAndNeighbors(int point, Point p, PointList points, boolean recursive) {
		PrecisionPoint old = (PrecisionPoint) points.getPoint(point);
		PrecisionPoint outOld = (PrecisionPoint) points.getPoint(point + 1);
		PrecisionPoint inOld = (PrecisionPoint) points.getPoint(point + 2);
				
		// Smoothness is tested before the anchor moves. point - 3 wraps when point is 0. point+1
		// and point+2 are not wrapped, so point must be at most size - 3.
		boolean updatePrevious = recursive && isSmoothAt(point - 3, points);
		boolean updateNext = recursive && isSmoothAt(point, points);
		points.setPoint(p, point);
		
		Dimension dims = p.getDifference(old);
		
		//If previous or next joints are smooth we should to rebuild it
		//to preserve segments curvature. If they're not, then we simply move
		//it in relation to movement of anchor so as to it preserves distance
		//to the old anchor
		if(updatePrevious) 
			smoothJoint(point - 3, points);
		else {
			// Without smoothing, the handle moves by the anchor's delta and keeps its offset from
			// it.
			outOld.translate(dims);
			points.setPoint(outOld, point + 1);
		}
		
		if(updateNext)
			smoothJoint(point, points);
		else {
			inOld.translate(dims);
			points.setPoint(inOld, point + 2);
		}
	}
	
	/**
	 * Returns false for non-anchor indices. Otherwise it tests whether segment point to point+2
	 * crosses segment point+3 to point+4, with indices wrapped.
	 */
	public static boolean isSmoothAt(int point, PointList points) {
		int num = points.size();
		if(point % 3 != 0) return false;
		if(point < 0) point +=num;
		
		PrecisionPoint pointA = (PrecisionPoint) points.getPoint(point);
		PrecisionPoint preA = (PrecisionPoint) points.getPoint((point + 2) % num);
		PrecisionPoint postA = (PrecisionPoint) points.getPoint((point + 3) % num);
		PrecisionPoint pointB = (PrecisionPoint) points.getPoint((point + 4) % num);
				
		return CurveMath.segmentsIntersect(pointA, preA, postA, pointB);
	}
	
	public static double distanceToSegment(ISegmentModel segments, PrecisionPoint p) {
		OMAbstractGraphicalElement el = (OMAbstractGraphicalElement) segments;
		PrecisionPoint translated = new PrecisionPoint(p);
		// Segments are in element-local coordinates, so the point is shifted by the element
		// position first.
		translated.translate(-el.getX(), -el.getY());
		
		return distanceToSegments(segments.getSegments(), translated);
	}
	
	public static double distanceToSegments(List<PathSegment> path, PrecisionPoint p) {
		return PathGeometry.distanceToPath(path, EclipseGeometry.toPoint(p));
	}
	
	/**
	 * Finds index of the anchor point near the given point, or -10 if there is none
	 */
	public static int findNearPointIndex(IPolylineModel polyline, PrecisionPoint p) {
		// Returns the anchor number, not its list index (which is three times that), of the first
		// anchor closer than 2 units in local coordinates. Returns -10 when there is none.
		OMAbstractGraphicalElement el = (OMAbstractGraphicalElement) polyline;
		PrecisionPoint translated = new PrecisionPoint(p.preciseX() - el.getX(), p.preciseY() - el.getY());
		
		OMPointList list = polyline.getPointList();
		int pointNumber = list.size() / 3;
		int result = -10;
		GPrecisionPoint pldVector = new GPrecisionPoint();
		
		for(int i = 0; i < pointNumber; i++) {
			list.get(pldVector, 3 * i);			
			double d = EclipseGeometry.getDistance(pldVector, translated);
			if(d  < 2.0) {
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	public static double closestParameter(ISegmentModel segments, PrecisionPoint ppic) {
		return PathGeometry.closestParameter(
				segments, EclipseGeometry.toPoint(new GPrecisionPoint(), ppic));
	}

	public static PathSegment findSegmentAt(ISegmentModel segment, Point p) {
		return PathGeometry.segmentAt(
				segment, p.preciseX(), p.preciseY());
	}
	
	public static int findHandleIndex(Point p, OMAbstractGraphicalElement owner, PointList handles) {
		return PathGeometry.handleIndexAt(
				p.preciseX(), p.preciseY(), owner, 
				EclipseGeometry.proxyToEclipsePointList(handles));
	}
	
	public static int findHandleIndex(Point p, OMAbstractGraphicalElement owner, GPointList handles) {
		return PathGeometry.handleIndexAt(
				p.preciseX(), p.preciseY(), owner, handles);
	}
	
	public static void setPointAtParameter(ISegmentModel model, PrecisionPoint point, double t) {
		GPrecisionPoint result = new GPrecisionPoint();
		PathGeometry.modelPointAt(model, result, t);
		EclipseGeometry.setLocation(point, result);
	}
	
	public static void setPointAtParameter(List<PathSegment> path, PrecisionPoint point, double t) {
		GPrecisionPoint result = new GPrecisionPoint();
		PathGeometry.pathPointAt(path, result, t);
		EclipseGeometry.setLocation(point, result);
	}
	
	public static Vector getNormalAt(List<PathSegment> path, double param) {
		return EclipseGeometry.fromVector(PathGeometry.pathNormalAt(path, param));
	}
	
	public static Vector getModelVectorAt(ISegmentModel segments, double param) {
		return EclipseGeometry.fromVector(PathGeometry.modelVectorAt(segments, param));
	}
	
	public static Vector getTangentAt(List<PathSegment> path, double param) {
		return EclipseGeometry.fromVector(PathGeometry.pathTangentAt(path, param));
	}
	
	public static boolean isNearSegment(PrecisionPoint p, PrecisionPoint c, double r, double startOffset, double endOffset) {
		return PathGeometry.isNearSegment(p.preciseX(), p.preciseY(), c.preciseX(), c.preciseY(), r, startOffset, endOffset);
	}
	
}
