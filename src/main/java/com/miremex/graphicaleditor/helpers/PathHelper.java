/*
 * Snaps a point onto the outline of a connectable element or a wall, so that connections and
 * placed elements attach to its border. findConnectablePoint picks a strategy from the runtime
 * type of the target and hands off to the projection routines below. Those routines shift the
 * mouse point into the element's local frame (relative to its x and y), work there, and translate
 * the result back. snapToWall goes through a wall collection, gathers candidate snap points from
 * each wall whose figure contains the point, and moves the point to the closest candidate. Output
 * points are changed in place and are left untouched when no candidate is found.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

public class PathHelper extends ConnectionHelper {
	
	/**
	 * Uses the tolerance that ConnectionHelper derives for the element, so obj must also be an
	 * AbstractModelElement or the cast fails.
	 */
	public static void findConnectablePoint(IConnectable obj, PrecisionPoint out, Point lastMouse) {
		findConnectablePoint(obj, out, lastMouse, getTolerance((AbstractModelElement)obj));		
	}	
	
	/**
	 * Branches are tried in order and only the first matching type acts. A type that matches none
	 * leaves out unchanged. tolerance is the distance within which a vertex or segment counts as
	 * hit.
	 */
	public static void findConnectablePoint(IConnectable obj, PrecisionPoint out, Point lastMouse, double tolerance) {
		if (obj instanceof PolygonNode || obj instanceof CustomStation) {
			IPolylineModel m = (IPolylineModel) obj;
			PrecisionPoint c = PointGeometry.getLocation((AbstractModelElement)m);
			// Projects onto the closed point list, whose coordinates are relative to the element's
			// location.
			projectPointOnNearestSegment(m.getPointList(), out, lastMouse, c, tolerance);
		}
		else if (obj instanceof RectangleNode) {
			RectangleNode node = (RectangleNode) obj;
			PrecisionPoint c = new PrecisionPoint(node.getX(), node.getY());
			projectPointOnNearestSegment(PointGeometry.getOutline(node), out, lastMouse, c, tolerance);
		}
		else if (obj instanceof PointNode) {
			PointNode node = (PointNode) obj;
			PointGeometry.snapToNodeBorder(out, node, node.getRadius());
		}
		else if (obj instanceof RailroadSwitch) {
			PointGeometry.snapToElementBorder((AbstractGraphicalElement)obj, out);
		}
		else if (obj instanceof Path || obj instanceof Conveyor) {
			projectPointOnPath((ISegmentModel)obj, out, lastMouse, tolerance);
		}
		else if (obj instanceof RoadJunction) {
			// road junctions keep the point as it is
		}
		else if (obj instanceof Road) {
			//TODO: use road center here
			Road road = (Road) obj;
			// Widens the hit band by one lane width beyond the given tolerance.
			projectPointOnPath(road, out, lastMouse, tolerance + RoadUtilities.getLaneWidth(road));
		}
		else if (obj instanceof ConveyorPointNode || obj instanceof ConveyorSpur) {
			// This branch comes before the AbstractConveyorNode branch, so these types always snap
			// to their border and never reach that one.
			PointGeometry.snapToElementBorder((AbstractGraphicalElement)obj, out);
		}
		else if (obj instanceof AbstractConveyorNode) {
			PrecisionPoint conveyorNodeCenter = PointGeometry.getLocation(((AbstractConveyorNode) obj));
			Vector vec = PointGeometry.getDirection(conveyorNodeCenter, out);
			double conveyorWidth = 5;
			// Places out a fixed 5 units from the node centre along the direction toward out. For
			// example, centre (100,50) with direction (1,0) gives (105,50).
			out.setPreciseLocation(conveyorNodeCenter.preciseX() + conveyorWidth * vec.x, conveyorNodeCenter.preciseY() + conveyorWidth * vec.y);
		}
		else if (obj instanceof NetworkPort) {
			PointGeometry.snapToElementBorder((AbstractGraphicalElement)obj, out);
		}
		else if (obj instanceof Lift) {
			// A new LiftConnectionHelper is built on each call, and it gets the raw mouse point
			// instead of a tolerance.
			LiftConnectionHelper helper = new LiftConnectionHelper((Lift)obj);				
			helper.findConnectionPoint(out, lastMouse);
		}
	}
	
	/**
	 * Returns the hit distance, or -1 when nothing lies within tolerance, in which case out is not
	 * written.
	 */
	public static double projectPointOnPath(ISegmentModel model, PrecisionPoint out, Point lastMouse, double tolerance) {
		PointList points = ((IPolylineModel)model).getPointList();//what about different line groups in polylines?
		AbstractGraphicalElement asElement = (AbstractGraphicalElement) model; //FIXME should use IBounding or smth like that
		PrecisionPoint c = new PrecisionPoint(asElement.getX(), asElement.getY());
		PrecisionPoint mousePoint = new PrecisionPoint(lastMouse.preciseX() - c.preciseX(), lastMouse.preciseY() - c.preciseY());
		PrecisionPoint tmp = new PrecisionPoint();
		// Only every third stored point is tested as a vertex, size/3 of them at indices 0, 3, 6
		// and so on. For 9 points that is 0, 3 and 6. The first point within tolerance wins, not
		// the nearest one.
		for (int i = 0; i < points.size() / 3; ++i) {
			points.getPoint(tmp, i * 3);
			double distance = tmp.getDistance(mousePoint);
			if (distance < tolerance) {
				out.setLocation(tmp);
				out.translate(c);
				return distance;
			}
		}
		// Falls back to segments: the first segment near the local mouse point wins, and out
		// becomes the projection onto it.
		for (Object _segment : model.getSegments()) {
			ShiftedSegment segment  = (ShiftedSegment) _segment;
			if (segment.isNear(mousePoint.preciseX(), mousePoint.preciseY(), tolerance)) {
				// The distance returned here is measured from out's value on entry, before the
				// projection overwrites it.
				double distance = out.getDistance(mousePoint);
				segment.projectPoint(out, mousePoint);
				out.translate(c);				
				return distance;
			}			
		}			
		return -1.;
	}

	
	
	/**
	 * Returns the index of the start point of the winning segment, or -1 when none qualified,
	 * which includes an empty list; out is written only on success. lastMouse is copied into
	 * mousePoint before out is touched, so callers may pass the same object for both.
	 */
	private static int projectPointOnNearestSegment(PointList points, PrecisionPoint out, Point lastMouse, PrecisionPoint c, double tolerance) {
		PrecisionPoint mousePoint = new PrecisionPoint(lastMouse.preciseX() - c.preciseX(), lastMouse.preciseY() - c.preciseY());
		PrecisionPoint tmp0 = new PrecisionPoint();
		PrecisionPoint tmp1 = new PrecisionPoint();
		PrecisionPoint tmp2 = new PrecisionPoint();
		// Starts far away so that the first accepted projection always becomes the minimum.
		PrecisionPoint mini = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);		
		int m = -1;
		int wrkSize = points.size(); 
		for (int i = 0; i < wrkSize; ++i) {			
			points.getPoint(tmp0, i % wrkSize);
			// The modulo closes the outline: for a 4-point square, i = 3 pairs point 3 with point
			// 0.
			points.getPoint(tmp1, (i + 1) % wrkSize);
			// a negative tolerance accepts every segment
			if (tolerance >= 0 && !Utilities.segmentContainsPoint(mousePoint, tmp0, tmp1, tolerance)) {
				continue; 
			}			
			PointGeometry.projectOntoSegment(mousePoint, tmp2, tmp0, tmp1);
			double d = mousePoint.getDistance(tmp2);				
			if (d < mousePoint.getDistance(mini)) {
				mini.setPreciseLocation(tmp2);
				m = i;
			}
		}
		if (m >= 0) {				
			out.setPreciseLocation(mini);
			out.translate(c);
		}
		return m;
	}
	
	/**
	 * Sets out to the point of the closed polyline nearest to relativeMouse, weighing both
	 * vertices and interior projections; points and relativeMouse share one frame. An empty list
	 * leaves out unchanged.
	 */
	public static void findNearestPoint(PointList points, PrecisionPoint out, PrecisionPoint relativeMouse) {
		PrecisionPoint[] tempPoint = new PrecisionPoint[3];//0 - projection, [1;2] - segment
		for (int i = 0; i < tempPoint.length; ++i) {
			tempPoint[i] = new PrecisionPoint();
		}		
		Vector vMouse = new Vector(relativeMouse);
		int nPoints   = points.size();
		double mDst = Double.MAX_VALUE;
		for (int i = 0; i < nPoints; ++i) {			
			points.getPoint(tempPoint[1], i);
			points.getPoint(tempPoint[2], (i + 1) % nPoints);
			// A zero-length segment has no line to project onto, so its endpoint is used as the
			// projection.
			if (tempPoint[1].equals(tempPoint[2])) {
				tempPoint[0] = tempPoint[1];				
			}
			else {
				Straight straightLine = new Straight(tempPoint[1], tempPoint[2]);
				Vector vProjection = straightLine.getProjection(vMouse);
				tempPoint[0] = vProjection.toPoint();
			}
			Vector v12 = new Vector(tempPoint[1], tempPoint[2]);
			Vector v1p = new Vector(tempPoint[1], tempPoint[0]);
			// b is true only when the projection lies strictly inside the segment: closer to the
			// first point than the segment's length and in the same direction. For segment
			// (0,0)-(10,0) and mouse (4,3), the projection (4,0) qualifies at distance 3 and beats
			// the endpoints at 5 and about 6.7. For mouse (-2,1) the dot product is -20, so only
			// the endpoints count.
			boolean b = v12.getLength() > v1p.getLength() && v12.getDotProduct(v1p) > 0;
			for (int j = 0; j < tempPoint.length; ++j) {
				if (j == 0 && !b) {
					continue;
				}
				double dst =  relativeMouse.getDistance(tempPoint[j]);
				if (dst < mDst) {
					mDst = dst;
					out.setLocation(tempPoint[j]);
				}				
			}
		}			
	}	
	
	
	public static void snapToWall(AbstractModelElement element, PrecisionPoint pt,Collection<AbstractWall> walls) {
		snapToWall(element, pt, getTolerance(element), walls);
	}
	
	/**
	 * Does nothing when walls is null or no viewer is registered for the element's parent
	 * container. That container must be an ActiveObjectClass or the cast fails.
	 */
	public static void snapToWall(AbstractModelElement element, PrecisionPoint pt, double tolerance,Collection<AbstractWall> walls) {					
		ActiveObjectClass rootAgent =(ActiveObjectClass) ObjModelUtils.getParentContainer(element);
		FigureCanvasViewer v = viewers.get(rootAgent);               
		if (walls != null && v != null) {
			// Candidates from every wall visited so far build up here, since the list is never
			// cleared between walls.
			PointList unionWallSegments = new PrecisionPointList();
			for (AbstractWall w : walls) {
				
				AbstractFigure figure = v.getFigureManager().getFigureByModelElement(w);
				
				// The element itself is skipped. A wall contributes only when its figure contains
				// pt, which is the current and possibly already snapped value.
				if (w!=element && figure.containsPoint(pt))
				{	
					PrecisionPoint result = new PrecisionPoint(pt);					
					if (w instanceof RectangleWall) {
						RectangleWall wall = (RectangleWall)w;
						
						PrecisionPoint wallCenter = new PrecisionPoint(wall.getX(), wall.getY());
						
						// result is passed as both the output and the mouse point.
						// projectPointOnNearestSegment allows this because it copies the mouse
						// point first.
						if(projectPointOnNearestSegment(PointGeometry.getOutline(wall), result, result, wallCenter, tolerance)>=0)							
							{
							
							unionWallSegments.addPoint(result);
							
							}
						
					} else if (w instanceof OvalWall) {
						
						OvalWall wall = (OvalWall)w;
						
						PrecisionPoint wallCenter = new PrecisionPoint(wall.getX(), wall.getY());

						PrecisionPoint mp = new PrecisionPoint(pt.preciseX() - wallCenter.preciseX(), pt.preciseY() - wallCenter.preciseY());						

						PointGeometry.rotatePoint(mp,-wall.getRotation());

						double hx = wall.getRadiusX();
						double hy = wall.getRadiusY();

						// A zero radius would make the stretch divide by zero, so degenerate ovals
						// add nothing.
						if (hx * hy != 0.) {
							// stretch the ellipse into a circle of radius hx
							mp.scale(1,hx/hy);
							double length = new Vector(mp).getLength();
							// The tolerance band is checked in the stretched space. With hx 10, hy
							// 5 and local point (0,4.5), stretching gives (0,9) of length 9. With
							// tolerance 2 that lies in [8,12], so the point is pushed to (0,10),
							// squashed back to (0,5) on the ellipse, then rotated and translated
							// back.
							if (length>=hx-tolerance && length<=hx+tolerance)
							{
								mp.setPreciseLocation(mp.preciseX() / length * hx,mp.preciseY() / length * hx);
								
								mp.setPreciseY(mp.preciseY()/hx*hy);
								PointGeometry.rotatePoint(mp, wall.getRotation());
								
								result.setLocation(mp);
								result.translate(wallCenter);
								unionWallSegments.addPoint(result);
							}
						}
					
					} else if (w instanceof Wall) {

						Wall wall = (Wall)w;

						PrecisionPoint wallCenter = new PrecisionPoint(wall.getX(), wall.getY());

						PrecisionPoint mp = new PrecisionPoint(pt.preciseX() - wallCenter.preciseX(), pt.preciseY() - wallCenter.preciseY());
						
						
						@SuppressWarnings("unchecked")
						Collection<ShiftedSegment> segs = (List<ShiftedSegment>) (List) wall.getSegments();
						for (ShiftedSegment s : segs){
							// Every segment within tolerance adds its own projection, not just the
							// first one.
							if (s.isNear(mp.preciseX(),mp.preciseY(),tolerance)) {
								s.projectPoint(result,mp);
								result.translate(wallCenter);
								unionWallSegments.addPoint(result);
							}
						}

					}	
					
					// Picks the candidate closest to pt, and ties keep the earlier one. pt is then
					// moved, so later walls in the loop are tested against the snapped point.
					if(unionWallSegments.size()>0){
						PrecisionPoint unionResult = new PrecisionPoint();
						PrecisionPoint minDistancePoint = new PrecisionPoint();
											
						unionWallSegments.getPoint(minDistancePoint, 0);
						for (int i=0; i<unionWallSegments.size();i++){
							unionWallSegments.getPoint(unionResult, i);
							if (unionResult.getDistance(pt)<minDistancePoint.getDistance(pt))			
								minDistancePoint.setLocation(unionResult);		
					
											}
						pt.setLocation(minDistancePoint);
					}
				}		
			}
		}
	}		
}
