/*
 * Builds a path during creation, one pointer event at a time, treating every third point as an
 * anchor followed by its two control points. lastIndex marks the anchor under the cursor. Points
 * are stored relative to the start location. The caller drives it through addPolylinePoint,
 * removePolylinePoint, incMouseUps, setDragging and setTangentPoint, and each updateEditable
 * rewrites the trailing points from that state. For a Connection, the first update attaches the
 * source at the start location and later updates move and attach the target.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.ui.PathPositions;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PathCreateOperation extends CreateOperation {
	/**
	 * Index of the anchor being placed; with six points it is 3, making 0 the previous anchor.
	 */
	protected int lastIndex = 3;
	IPointable pointable;
	Connection connection;
	protected int mouseUpsCount = 0;
	protected boolean isDragging = false;
	protected PrecisionPoint tangentPoint = new PrecisionPoint();
	/** The anchor whose tangent the last drag set. */
	protected int tangentIndex = -1;
	
	/**
	 * Switches updateEditable from attaching the source to attaching the target after the first
	 * update.
	 */
	private boolean sourceConnected = false;
	
	public PathCreateOperation(IEditable ed) {
		super(ed);
		if (ed instanceof Connection) {
			connection = (Connection) ed;
			setValidation(connection instanceof IValidateable);
		}
		else {
			setValidation(false);
		}
		pointable = (IPointable) ed;
		lastIndex = pointable.getPointsCount() - 3;
	}
	
	@Override
	public void updateEditable() {
		// The first update places the editable at the start location, which is the origin for all
		// of its points.
		if (!startLocationSet) {
			((IPositionable) editable).setPosition(getStartLocation());
			setStartLocationSet(true);
		}
		PointList points = pointable.getPoints();
		updatePoints(points);
		// All points are rounded before they are written back.
		Utilities.round(points, 0, points.size());
		pointable.setPoints(points);
		if (connection != null) {
			if (!sourceConnected) {
				PrecisionPoint p = new PrecisionPoint(getStartLocation());
				Utilities.round(p);
				connection.setSourcePoint(p);
				connection.connectSource(p, Collections.emptySet());
				sourceConnected = true;
			}
			else {
				PrecisionPoint p = new PrecisionPoint(getLocation());
				Utilities.round(p);
				connection.setTargetPoint(p);
				connection.connectTarget(p, Collections.emptySet());
			}
			if (isValidation()) {
				setValid(((IValidateable) connection).validate(Collections.emptySet()));
			}
		}
	}
	
	protected void updatePoints(PointList list) {
		// tmp is the cursor offset from the start: start (100,40) and cursor (130,60) give
		// (30,20).
		PrecisionPoint start = new PrecisionPoint(getStartLocation());
		start.scale(-1.0);
		PrecisionPoint tmp = new PrecisionPoint(getLocation());
		tmp.translate(start);
		
		if (!isDragging || mouseUpsCount == 0) {
			// Создаем обычную линию
			list.setPoint(tmp, lastIndex);
			PathPositions.updateControlPoints(lastIndex - 3, list);
			// An anchor whose tangent a drag set leaves along it: its outgoing control point mirrors
			// the incoming one.
			if (lastIndex - 3 == tangentIndex) {
				// Mirrors the point at tangentIndex+1 through the anchor into tangentIndex+2: an
				// anchor at (10,0) with (4,0) gives (16,0).
				PrecisionPoint in = new PrecisionPoint(), anchor = new PrecisionPoint();
				list.getPoint(in, tangentIndex + 1);
				list.getPoint(anchor, tangentIndex);
				anchor.translate(anchor.getTranslated(-in.preciseX(), -in.preciseY()));
				list.setPoint(anchor, tangentIndex + 2);
			}
			
			// Если уже была нажата ЛКМ
			if (mouseUpsCount == 1) {
				// After the first mouse-up, the previous anchor's point at +2 is mirrored through
				// that anchor into +1.
				PrecisionPoint a = new PrecisionPoint();
				
				list.getPoint(a, lastIndex - 3 + 2);
				
				PrecisionPoint b = new PrecisionPoint();
				
				list.getPoint(b, lastIndex - 3);
				
				b.translate(b.getTranslated(-a.preciseX(), -a.preciseY()));
				
				list.setPoint(b, lastIndex - 3 + 1);
			}
		}
		else {
			if (mouseUpsCount == 0) {
				list.setPoint(tmp, 3);
				PathPositions.updateControlPoints(3 - 3, list);
			}
			else {
				// p2 mirrors the previous anchor's +1 point through that anchor into its +2 slot.
				PrecisionPoint p0 = new PrecisionPoint();
				PrecisionPoint p1 = new PrecisionPoint();
				
				list.getPoint(p0, lastIndex - 3);
				list.getPoint(p1, lastIndex - 2);
				
				Dimension d = p0.getDifference(p1);

				PrecisionPoint p2 = new PrecisionPoint(p0);
				p2.translate(d);

				// The tangent point is converted into the same start-relative offset as the other
				// points.
				PrecisionPoint p3 = new PrecisionPoint(tangentPoint);
				p3.translate(start);

				// склеиваем
				list.setPoint(p2, lastIndex - 1);
				list.setPoint(tmp, lastIndex);
				list.setPoint(p3, lastIndex + 1);
				// Recorded so the next plain update mirrors this anchor's control points.
				tangentIndex = lastIndex;
			}
		}

	}
	
	/**
	 * Appends an anchor at the cursor offset, with control points 20 units to its right and left.
	 */
	public void addPolylinePoint() {
		PrecisionPoint newPoint = new PrecisionPoint(
				getLocation().preciseX() - getStartLocation().preciseX(),
				getLocation().preciseY() - getStartLocation().preciseY());
		
		PrecisionPoint controlPoint1 = new PrecisionPoint(newPoint);
		controlPoint1.translate(20, 0);
		PrecisionPoint controlPoint2 = new PrecisionPoint(newPoint);
		controlPoint2.translate(-20, 0);
		
		PointList points = pointable.getPoints();
		points.addPoint(newPoint);
		points.addPoint(controlPoint1);
		points.addPoint(controlPoint2);
		pointable.setPoints(points);
		lastIndex += 3;
	}
	
	public void removePolylinePoint() {
		// Leaves at least anchors 0 and 3 in place.
		if (lastIndex > 3 ) {
			((IPointable) editable).removePoint(lastIndex + 2);
			((IPointable) editable).removePoint(lastIndex + 1);
			((IPointable) editable).removePoint(lastIndex);
			
			// For example, lastIndex 9 becomes 6, and a tangentIndex of 6 or 9 is then cleared.
			lastIndex -= 3;
			// The removed vertex takes its tangent with it.
			if (tangentIndex >= lastIndex) {
				tangentIndex = -1;
			}
		}
	}
	
	public void incMouseUps() {
		mouseUpsCount++;
	}
	
	public int getMouseUpsCount() {
		return mouseUpsCount;
	}
	
	public void setTangentPoint(PrecisionPoint p) {
		tangentPoint = p;
	}
	
	public void setDragging(boolean dragging) {
		isDragging = dragging;
	}
}
