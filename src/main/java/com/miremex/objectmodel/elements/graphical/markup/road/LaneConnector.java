/*
 * Holds a junction's lane connector: the source and target roads with lane indices, a point list
 * relative to its position, and whether the user shaped it. create builds a fresh layout from the
 * two road ends' lane centres and tangent points. layOut checks that the connector still fits the
 * junction, builds such a fresh layout, and returns a clone that carries either the fresh points
 * or, for custom points, its own inner points kept in place with the end vertices taken from the
 * fresh layout. Neither method changes this connector or adds anything to the junction; callers
 * put the returned connector in place.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.ShiftedSegment;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A lane connector of a junction (its parent): the way from arriving lane "Source Lane" of road
 * "Connection Source" to leaving lane "Target Lane" of road "Connection Target" across the
 * junction. Its points are relative to its position (the junction's container coordinates), three
 * entries per vertex as a path's. It is laid out from lane middle to lane middle, leaving and
 * arriving along the roads, unless the user gave it "Custom Points". The roads do not keep it: the
 * junction lists its connectors.
 */
public class LaneConnector extends AbstractMarkup implements OMLaneConnector, IPolylineModel3D, IConnection, ISegmentModel, ITrafficLightLine, IRoadElement {
	private static final long serialVersionUID = 1L;

	/**
	 * The point list's property name; setPropertyValue also matches it to convert values of either
	 * list type.
	 */
	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PointList3D pointList = new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0 });

	@PropertyName(IConnection.SOURCE)
	private Road source;

	@PropertyName(IConnection.TARGET)
	private Road target;

	/**
	 * layOut returns null once either lane index is no longer below the lane count at its road
	 * end.
	 */
	@PropertyName("Source Lane")
	private int sourceLane;

	@PropertyName("Target Lane")
	private int targetLane;

	@PropertyName("Custom Points")
	private boolean customPoints;

	public LaneConnector() {
	}

	/**
	 * A new connector (not added) for the junction from arriving lane sourceLane of end from to
	 * leaving lane targetLane of end to.
	 */
	public static LaneConnector create(RoadJunction junction, RoadEnd from, RoadEnd to, int sourceLane, int targetLane) {
		// Fields are set directly, so no change events fire for a connector that is not yet in the
		// model.
		LaneConnector connector = new LaneConnector();
		connector.source = from.getElement();
		connector.target = to.getElement();
		connector.sourceLane = sourceLane;
		connector.targetLane = targetLane;
		PrecisionPoint a = from.getForwardLaneCenter(sourceLane);
		PrecisionPoint b = to.getBacwardLaneCenter(targetLane);
		// The control points only give the directions: into the junction along each road.
		double d = Math.max(1, Math.hypot(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY()) / 3);
		PrecisionPoint aOut = from.getTangentPoint(a, d);
		PrecisionPoint bIn = to.getTangentPoint(b, d);
		// Everything is stored relative to a, so the first vertex is (0,0). Example: junction at
		// (100,50), a at (10,-5), b at (40,25) give a connector at (110,45) with b stored as
		// (30,30).
		double x = a.preciseX(), y = a.preciseY();
		// Vertex 0 is a, a, aOut and vertex 1 is b, bIn, b, all relative to a.
		connector.pointList = new PointList3D(new double[] { 0, 0, 0, 0, aOut.preciseX() - x, aOut.preciseY() - y, b.preciseX() - x,
				b.preciseY() - y, bIn.preciseX() - x, bIn.preciseY() - y, b.preciseX() - x, b.preciseY() - y });
		connector.setX(junction.getX() + x);
		connector.setY(junction.getY() + y);
		// z comes from the junction, so the connector lies at the junction's height.
		connector.setZ(junction.getZ());
		return connector;
	}

	/**
	 * A copy laid out for the junction's roads as they are now: from lane middle to lane middle;
	 * with custom points only its first and last vertex move, the others stay where they are. Null
	 * if the connector no longer fits the junction (a road gone from it, a lane gone).
	 */
	public LaneConnector layOut(RoadJunction junction) {
		// Both roads must still exist and each must still have this junction at one of its ends;
		// otherwise null is returned.
		if (source == null || target == null || (source.getSource() != junction && source.getTarget() != junction)
				|| (target.getSource() != junction && target.getTarget() != junction)) {
			return null;
		}
		RoadEnd from = new RoadEnd(source, junction), to = new RoadEnd(target, junction);
		// Forward lanes are counted at the source end and backward lanes at the target end. For
		// example, sourceLane 2 with only two forward lanes gives null.
		if (sourceLane >= from.getForwardLanesCount() || targetLane >= to.getBackwardLanesCount()) {
			return null;
		}
		// fresh is used only for its position and points; the clone keeps every other setting of
		// this connector.
		LaneConnector fresh = create(junction, from, to, sourceLane, targetLane);
		LaneConnector copy = clone();
		copy.setX(fresh.getX());
		copy.setY(fresh.getY());
		// Fewer than 6 points cannot hold two vertices of three points each, so such a list is
		// replaced as if it were not customised.
		if (!customPoints || pointList.size() < 6) {
			copy.pointList = fresh.pointList;
			return copy;
		}
		// Inner points keep their place: moved by the old position less the new one.
		PointList3D points = pointList.getCopy();
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < points.size(); i++) {
			points.getPoint(p, i);
			points.setPoint(new PrecisionPoint(p.preciseX() + getX() - fresh.getX(), p.preciseY() + getY() - fresh.getY()), i);
		}
		int n = points.size(), m = fresh.pointList.size();
		// The first three points (the first vertex) and the last three (the last vertex) come from
		// the fresh layout unchanged, since both lists are now relative to the same new position.
		for (int i = 0; i < 3; i++) {
			fresh.pointList.getPoint(p, i);
			points.setPoint(p, i);
			fresh.pointList.getPoint(p, m - 3 + i);
			points.setPoint(p, n - 3 + i);
		}
		copy.pointList = points;
		return copy;
	}

	@Override
	public PointList3D getPointList() {
		return pointList;
	}

	/** Stores a copy of the points. */
	@Override
	public void setPointList(PointList points) {
		// The points are copied into a new list, so later changes to the caller's list do not
		// reach the connector.
		PointList3D old = pointList;
		PointList3D copy = new PointList3D();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	/** The points may come as a draw2d list or as an object-model list (from the Python API). */
	@Override
	public void setPropertyValue(String property, Object value) {
		if (POINTS.equals(property) && value != null) {
			// A draw2d PointList is used as it is; any other non-null value is taken as an
			// OMPointList and converted, so a value of another type throws ClassCastException. A
			// null value goes to the generic setter.
			setPointList(value instanceof PointList points ? points : PointList3D.of((OMPointList<?>) value));
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The segments from vertex to vertex, in the connector's own coordinates. */
	@Override
	public List<ShiftedSegment> getSegments() {
		// The segments are built anew from the current points on each call.
		return ShiftedSegment.createSegments(pointList, false);
	}

	@Override
	public Road getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		Road old = this.source;
		// Only roads can be ends: a connectable of another type throws ClassCastException here,
		// before any event fires.
		this.source = (Road) source;
		firePropertyChange(IConnection.SOURCE, old, source);
	}

	@Override
	public Road getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		Road old = this.target;
		this.target = (Road) target;
		firePropertyChange(IConnection.TARGET, old, target);
	}

	/** The arriving lane of the source road's end it starts from (0 = next to the road's middle). */
	public int getSourceLane() {
		return sourceLane;
	}

	/** The leaving lane of the target road's end it leads to. */
	public int getTargetLane() {
		return targetLane;
	}

	/** Whether the user shaped the connector (then layOut moves only its ends). */
	public boolean isCustomPoints() {
		return customPoints;
	}

	/**
	 * Turning this on makes the next layOut keep the inner points; turning it off makes it replace
	 * every point.
	 */
	public void setCustomPoints(boolean customPoints) {
		boolean old = this.customPoints;
		this.customPoints = customPoints;
		firePropertyChange("Custom Points", old, customPoints);
	}

	@Override
	public LaneConnector clone() {
		LaneConnector copy = (LaneConnector) super.clone();
		// The points are copied so that editing the copy leaves this connector's shape unchanged;
		// the source and target roads are shared between the two.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
