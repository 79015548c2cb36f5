/*
 * Computes a lift's four side-middle connection points in absolute coordinates and flags which of
 * them conveyors already use. update() rebuilds both the point list and the flags. The constructor
 * runs it, and it must run again after the lift moves, turns or changes size. Points come from one
 * lift and connections from another, so an edited lift can be checked against the connections of
 * its earlier state.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * The points where conveyors connect to a lift: the middles of the four sides of its rectangle
 * (centred on the lift's position, width by depth, turned by its rotation), in absolute
 * coordinates. A point is connected when it is the nearest point to the end of a conveyor
 * attached to the lift.
 */
public class LiftConnectionHelper {
	private final Lift lift;
	private final Lift connectionsOf;
	private final List<PrecisionPoint> points = new ArrayList<>();
	/**
	 * One flag per point, indexed as in points: top, right, bottom, left before rotation.
	 */
	private final boolean[] connected = new boolean[4];

	public LiftConnectionHelper(Lift lift) {
		this(lift, lift);
	}

	/** The points of lift, with the connections of connectionsOf (the lift before a change). */
	public LiftConnectionHelper(Lift lift, Lift connectionsOf) {
		this.lift = lift;
		this.connectionsOf = connectionsOf;
		update();
	}

	/** Recomputes the points and which of them are connected. */
	public void update() {
		points.clear();
		double w = ScaleUtilities.toPixels(lift, lift.getWidth()) / 2;
		double h = ScaleUtilities.toPixels(lift, lift.getDepth()) / 2;
		double a = Math.toRadians(lift.getRotation());
		double cos = Math.cos(a), sin = Math.sin(a);
		// Side middles in the lift's own frame with y downwards; index i here is index i in points
		// and in connected.
		double[][] local = { { 0, -h }, { w, 0 }, { 0, h }, { -w, 0 } };
		for (double[] p : local) {
			// Rotates each local point by the lift's angle, then adds the lift's position. With
			// rotation 90, width 20 pixels and depth 10, the right middle (10, 0) becomes about
			// (x, y + 10).
			points.add(new PrecisionPoint(lift.getX() + p[0] * cos - p[1] * sin, lift.getY() + p[0] * sin + p[1] * cos));
		}
		Arrays.fill(connected, false);
		PrecisionPoint end = new PrecisionPoint();
		// Outgoing connections start at the lift, so their first point counts; incoming ones end
		// there, so their last point counts. Each end flags only its nearest point, so several
		// conveyors can share one flag.
		for (IConnection c : connectionsOf.getOutgoingConnections()) {
			if (endPoint(c, true, end)) {
				connected[nearest(end)] = true;
			}
		}
		for (IConnection c : connectionsOf.getIncomingConnections()) {
			if (endPoint(c, false, end)) {
				connected[nearest(end)] = true;
			}
		}
	}

	/** The absolute first (start) or last point of a polyline connection. */
	private static boolean endPoint(IConnection c, boolean start, PrecisionPoint out) {
		// Connections that are not polylines, are not graphical elements or have no points are
		// skipped and flag nothing.
		if (!(c instanceof IPolylineModel line) || !(c instanceof OMAbstractGraphicalElement g) || line.getPointList().size() == 0) {
			return false;
		}
		PointList list = line.getPointList();
		list.getPoint(out, start ? 0 : list.size() - 1);
		// List points are relative to the connection element, so its position is added to make
		// them absolute.
		out.setPreciseLocation(out.preciseX() + g.getX(), out.preciseY() + g.getY());
		return true;
	}

	private int nearest(Point p) {
		int best = 0;
		// Only a strictly smaller distance replaces the best, so of equally near points the lowest
		// index wins.
		for (int i = 1; i < points.size(); i++) {
			if (points.get(i).getDistance(p) < points.get(best).getDistance(p)) {
				best = i;
			}
		}
		return best;
	}

	public List<PrecisionPoint> getAbsoluteConnectionPoints() {
		// The live list, cleared and refilled by each update; changes made to it by a caller last
		// only until the next update.
		return points;
	}

	public boolean isConnected(int index) {
		return connected[index];
	}

	/** Puts the connection point nearest to the given point into out and returns its index. */
	public int findConnectionPoint(PrecisionPoint out, Point near) {
		int i = nearest(near);
		out.setPreciseLocation(points.get(i));
		return i;
	}
}
