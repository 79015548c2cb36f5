/*
 * Carries the connection behaviour for an editable that exposes points and an origin, treating
 * index 0 as the source end and the last point as the target end, both stored relative to the
 * editable's position. Ends move through setSourcePoint and setTargetPoint, attach through
 * connectSource and connectTarget, and detach through drop when their element leaves the
 * selection. The hanging flag is only stored here and combined with the origin's ends in
 * isSourceHanging and isTargetHanging.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableConnectionBehavior<T extends IOriginable & IEditable & IPointable & IMovable> implements Connection {

	/**
	 * Scratch point shared by the set and connect methods; each call seeds it before use.
	 */
	private Point tempPoint = new Point();

	private T editable;
	
	private boolean hanging = false;

	public EditableConnectionBehavior(T editable) {
		this.editable = editable;
	}

	public IConnection getModel() {
		return (IConnection)editable.getModel();
	}

	public IConnection getOrigin() {
		return (IConnection)editable.getOrigin();
	}

	@Override
	public IConnectable getSource() {
		return getModel().getSource();
	}

	public void setSource(IConnectable source) {
		// Writes only when the value differs by Utilities.equals, so an unchanged end produces no
		// model update.
		if (!Utilities.equals(source, getModel().getSource())) {
			getModel().setSource(source);
		}
	}

	@Override
	public IConnectable getTarget() {
		return getModel().getTarget();
	}

	public void setTarget(IConnectable target) {
		if (!Utilities.equals(target, getModel().getTarget())) {
			getModel().setTarget(target);
		}
	}
	
	@Override
	public boolean isSourceConnected() {
		return getModel().getSource() != null;
	}
	
	public boolean isSourceHanging() {
		// A source counts as hanging only when the flag is set and the origin itself had no
		// source.
		return isHanging() && getOrigin().getSource() == null;
	}

	@Override
	public boolean isTargetConnected() {
		return getModel().getTarget() != null;
	}
	
	public boolean isTargetHanging() {
		return isHanging() && getOrigin().getTarget() == null;
	}
	
	public boolean isHanging() {
		return hanging;
	}
	
	
	public void setHanging( boolean hanging) {
		this.hanging = hanging;
	}

	@Override
	public Point getSourcePoint() {
		Point p = editable.getPoint(0);
		// Converts the relative first point to absolute coordinates by adding the editable's
		// position.
		p.translate(new PrecisionPoint(editable.getX(), editable.getY()));
		return p;
	}

	@Override
	public void setSourcePoint(Point absolutePoint) {
		IConnectable source = null;
		// An attached end stays attached if the new location still resolves to the same element,
		// and the point is then left as it was.
		if (getModel().getSource() != null) {
			 source = ConnectionHelper.findConnectableTarget(absolutePoint, this, Collections.emptySet());
		}
		if (source != null && getModel().getSource().equals(source)) {
			return;
		}
		// Otherwise the end is detached and the relative point is written at index 0; for example,
		// position (10,10) and absolute (15,12) store (5,2).
		getModel().setSource(null);

		PointList points = editable.getPoints();
		tempPoint.setLocation(absolutePoint);
		tempPoint.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
		points.setPoint(tempPoint, 0);
		editable.setPoints(points);
	}

	@Override
	public Point getTargetPoint() {
		Point p = editable.getPoint(editable.getPointsCount()-1);
		p.translate(new PrecisionPoint(editable.getX(), editable.getY()));
		return p;
	}

	@Override
	public void setTargetPoint(Point absolutePoint) {
		IConnectable target = null;
		if (getModel().getTarget() != null) {
			 target = ConnectionHelper.findConnectableTarget(absolutePoint, this, Collections.emptySet());
		}
		if (target != null && getModel().getTarget().equals(target)) {
			return;
		}
		// setTarget skips the write if the target is already null.
		setTarget(null);

		PointList points = editable.getPoints();
		tempPoint.setLocation(absolutePoint);
		tempPoint.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
		points.setPoint(tempPoint, points.size()-1);
		editable.setPoints(points);
	}

	@Override
	public void connectSource(Point absoluteLocation, Set<AbstractModelElement> selection) {
		if (getModel().getSource() == null) {
			IConnectable connectTarget = ConnectionHelper.findConnectableTarget(absoluteLocation, this, selection);
			// Snaps the end onto the found element; tempPoint holds the snapped location after
			// findConnectablePoint.
			if (connectTarget != null) {
				//snap the point to node:
				tempPoint.setLocation(absoluteLocation);
				ConnectionHelper.findConnectablePoint(connectTarget, tempPoint);
				tempPoint.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
				PointList pp = editable.getPoints(); 
				if (!tempPoint.equals(pp.getFirstPoint())) {//limits calls to setPoints...
					pp.setPoint(tempPoint, 0);
					editable.setPoints(pp);
				}
				getModel().setSource(connectTarget);
			}
		}
	}

	@Override
	public void connectTarget(Point absoluteLocation, Set<AbstractModelElement> selection) {
		if (getModel().getTarget() == null) {
			IConnectable connectTarget= ConnectionHelper.findConnectableTarget(absoluteLocation, this, selection);
			if (connectTarget != null) {
				//snap the point to node:
				tempPoint.setLocation(absoluteLocation);
				ConnectionHelper.findConnectablePoint(connectTarget, tempPoint);
				tempPoint.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
				PointList pp = editable.getPoints();
				if (!tempPoint.equals(pp.getLastPoint())) {//limits calls to setPoints...
					pp.setPoint(tempPoint, pp.size()-1);
					editable.setPoints(pp);
				}
				getModel().setTarget(connectTarget);
			}
		}
	}

	@Override
	public void connect(Set<AbstractModelElement> selection) {
		connectSource(getSourcePoint(), selection);
		connectTarget(getTargetPoint(), selection);
	}

	@Override
	public void drop(Set<AbstractModelElement> selection) {
		// Keeps an end only if its element is in the selection; for example, source A and target B
		// with selection {A} clear only the target.
		if (getModel().getSource() != null && !selection.contains(getModel().getSource())) {
			getModel().setSource(null);
		}

		if (getModel().getTarget() != null && !selection.contains(getModel().getTarget())) {
			getModel().setTarget(null);
		}
	}
}
