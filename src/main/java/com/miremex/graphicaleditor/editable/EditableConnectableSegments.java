/*
 * Edits a polyline connection whose point list is stored relative to the element's position, with
 * the source end at index 0 and the target end at size()-3. Moving an end detaches it and rewrites
 * that point. connectSource and connectTarget then look for an IConnectable under the end and snap
 * the point onto it. normalize re-snaps ends after their attached element was edited and rebases
 * the position on the first point. tempPoint is a shared scratch point that is seeded before and
 * read after each findConnectablePoint call, so those steps must not interleave.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointListUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableConnectableSegments<T extends AbstractGraphicalElement & IPolylineModel & IConnection> extends EditableConnection<T> {

	/**
	 * Scratch point reused by normalize, updatePoint and snapPointOnElement; it carries the
	 * snapped location out of findConnectablePoint.
	 */
	protected PrecisionPoint tempPoint = new PrecisionPoint();
	/**
	 * When set, the next connectSource that finds no element restores the point list from the
	 * origin and clears this flag, so the reset happens once.
	 */
	protected boolean sourceNeedsReset = false;
	protected boolean targetNeedsReset = false;

	public EditableConnectableSegments(T model) {
		super(model);
	}

	@Override
	public void normalize(IEditable edit) {
		//pointList contains relative coordinates, so there is no need to use getPoints/setPoints:
		PointList pointList = model.getPointList();

		boolean pointListChanged = false;

		//validate points related to edited element
		if (edit instanceof IOriginable) {
			AbstractModelElement origin = ((IOriginable)edit).getOrigin();
			if (model.getSource() != null && model.getSource() == origin) {
				PrecisionPoint srcPoint = getSourcePoint();
				tempPoint.setLocation(srcPoint);
				findConnectablePoint((IConnectable)edit.getModel(), srcPoint, true, -1);
				// A shift of half a unit or less counts as no change, so tiny snapping differences
				// don't rewrite the list.
				if (tempPoint.getDistance(srcPoint) > 0.5) {//within zero-tolerance
					tempPoint.translate(-getX(), -getY());
					// Copies before moving so the model's own list isn't changed in place; the
					// later setPointList stores the result.
					pointList = pointList.getCopy();
					PathPositions.movePoint(0, tempPoint, pointList);
					pointListChanged = true;
				}
			}

			if (model.getTarget() != null && model.getTarget() == origin) {
				PrecisionPoint tgtPoint = getTargetPoint();
				tempPoint.setLocation(tgtPoint);
				findConnectablePoint((IConnectable)edit.getModel(), tgtPoint, false, -1);
				if (tempPoint.getDistance(tgtPoint) > 0.5) {//within zero-tolerance
					tempPoint.translate(-getX(), -getY());
					pointList = pointList.getCopy();
					// size()-3 is the target end, the same index getTargetPoint reads.
					PathPositions.movePoint(pointList.size()-3, tempPoint, pointList);
					pointListChanged = true;
				}
			}
		}

		//Validates base edit point
		Point firstPoint = pointList.getFirstPoint();//relative coordinates of first point.

		// Rebases the position on the first point: position (10,20) with first point (3,4) becomes
		// (13,24), and the list is stored through PointListUtils.toRelative.
		if (pointListChanged || firstPoint.x != 0 || firstPoint.y != 0) {
			setX(getX() + firstPoint.preciseX());
			setY(getY() + firstPoint.preciseY());

			//move the position by the first point and store the compacted list
			model.setPointList(PointListUtils.toRelative(pointList));
		}

	}

	protected void findConnectablePoint(IConnectable nextSegment, Point nextAnchor, boolean findClosestSide, double snapMargin) {
		PathHelper.findConnectablePoint(nextSegment, tempPoint, nextAnchor, snapMargin);
	}

	@Override
	public PrecisionPoint getTargetPoint() {
		// Adds the position to the relative point at size()-3 to give absolute coordinates.
		PrecisionPoint tp = new PrecisionPoint(getPoint(getPointsCount()-3));
		tp.translate(getX(), getY());
		return tp;
	}

	private void updatePoint(int delta_point_index, Point absolutePoint) {
		// Converts the absolute point to relative coordinates by subtracting the position, then
		// moves it in a copy of the list.
		tempPoint.setLocation(absolutePoint);
		tempPoint.translate(-getX(), -getY());

		PointList p = getPoints();
		PathPositions.movePoint(delta_point_index, tempPoint, p);
		roundBasePoint(delta_point_index, p);
		setPoints(p);

	}

	protected void roundBasePoint(int delta_point_index, PointList p) {
		Utilities.round(p, delta_point_index-3, 9);//round base point
	}

	@Override
	public void setSourcePoint(Point absolutePoint) {
		// Dragging an end detaches it first, so the end stays free until connectSource attaches it
		// again.
		if (getModel().getSource() != null) {
			getModel().setSource(null);
		}
		updatePoint(0, absolutePoint);
	}

	@Override
	public void setTargetPoint(Point absolutePoint) {
		if (getModel().getTarget() != null) {
			getModel().setTarget(null);
		}
		updatePoint(getPointsCount() - 3, absolutePoint);
	}

	@Override
	public void connectSource(Point absoluteLocation, Set<AbstractModelElement> selection) {
		if (model.getSource() == null) {
			IConnectable connectTarget = ConnectionHelper.findConnectableTarget(absoluteLocation, this, selection);
			// Rejects the element already on the other end, so both ends don't attach to the same
			// element through this path.
			if (connectTarget != null && connectTarget != model.getTarget()) {

				snapPointOnElement(absoluteLocation, 0, connectTarget);
				model.setSource(connectTarget);
			} else if (sourceNeedsReset) {
				sourceNeedsReset = false;
				resetSourcePoints();
				setSourcePoint(absoluteLocation);
			}
		}
	}

	@Override
	public void connectTarget(Point absoluteLocation, Set<AbstractModelElement> selection) {
		if (model.getTarget() == null) {
			IConnectable connectTarget = ConnectionHelper.findConnectableTarget(absoluteLocation, this, selection);
			if (connectTarget != null && connectTarget != model.getSource()) {

				snapPointOnElement(absoluteLocation, getPointsCount() - 3, connectTarget);
				model.setTarget(connectTarget);
			} else if (targetNeedsReset) {
				targetNeedsReset = false;
				resetTargetPoints();
				setTargetPoint(absoluteLocation);
			}
		}
	}

	protected void resetSourcePoints() {
		setPoints(((IPolylineModel)getOrigin()).getPointList().getCopy());

	}

	protected void resetTargetPoints() {
		setPoints(((IPolylineModel)getOrigin()).getPointList().getCopy());
	}

	public PrecisionPoint snapPointOnElement(Point absolutePoint, int index, IConnectable target) {

		PointList points = getPoints();
	
		// calc attach point for firm target
		tempPoint.setLocation(absolutePoint);
		// The snap margin comes from the origin's tolerance; the returned point is absolute, while
		// the list receives the relative copy.
		findConnectablePoint(target, absolutePoint, index == 0, PathHelper.getTolerance(getOrigin()));
		PrecisionPoint absTargetPoint = new PrecisionPoint(tempPoint);
		tempPoint.translate(-getX(),-getY());
	
		// The list is only rewritten when the snapped point differs from the stored one.
		if (!tempPoint.equals(points.getPoint(index))) {
			// attach point to firm and update PointList
			PathPositions.movePoint(index, tempPoint, points);
			roundBasePoint(index, points);
			setPoints(points);
		}
		return absTargetPoint;
	}


	@Override
	public PointList getPoints() {
		return model.getPointList().getCopy();
	}

	@Override
	public void setPoints(PointList points) {
		model.setPointList(points);
	}

	@Override
	public int getPointsCount() {
		return model.getPointList().size();
	}

	@Override
	public Point getPoint(int index) {
		return model.getPointList().getPoint(index);
	}

	@Override
	public boolean validate(Set<AbstractModelElement> restrictedSelectionForHanging) {

		IConnectable trgt = model.getTarget();
		IConnectable src = model.getSource();

		int pointsCount = getPointsCount();
		// A six-entry list whose source point equals its target point at index 3 is rejected.
		if (pointsCount == 6 && getPoint(0).equals(getPoint(pointsCount-3))) {
			return false;
		}

		// An end on a network port that already carries another connection makes the edit invalid.
		if (hasOtherConnections(src) || hasOtherConnections(trgt)) {
			return false;
		}

		if (trgt != null || src != null) {
			if (trgt == src) {
				return false;
			}
		}
		return true;
	}

	private boolean hasOtherConnections(IConnectable node) {
		if(node instanceof NetworkPort) {
			Collection<?> connections=((NetworkPort)node).getConnections();
			// Copies into a set so that removing the origin doesn't touch the port's collection;
			// for example, connections {origin, other} leave {other} and return true.
			Set<Object> otherConn = new HashSet<>(connections);
			otherConn.remove(getOrigin());
			if (otherConn.size()>0) {
				return true;
			}
		}
		return false;
	}

	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		//DO NOTHING
	}
}
