/*
 * Base for editable connections: source and target are forwarded to the wrapped IConnection, and
 * absolute end points are converted to and from the point list, which is stored relative to the
 * element's own x and y. Subclasses provide the point list through the IPointable methods. During
 * a drag the hanging flag is set, and an end counts as hanging when the origin connection has
 * nothing on that end. connectSource and connectTarget snap a free end to a connectable found at a
 * point. drop clears ends whose element is not among the dropped elements.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class EditableConnection<T extends AbstractGraphicalElement & IConnection> extends AbstractOriginableEditable<T> implements Connection, IHangingConnection, INormalizable, IOriginable, IPointable, IValidateable
{
    /**
     * Scratch point shared by the setters and connect methods; it is overwritten on each call, and
     * being a draw2d Point its coordinates are integers.
     */
    private Point tempPoint = new Point();
    private boolean hanging = false;

    public EditableConnection(T model) {
		super(model);

	}

	//Utility methods
	public IConnectable getSource() {
		return ((IConnection) model).getSource();
	}

	public void setSource(IConnectable value) {
		// The model setter is skipped when the value already matches by Utilities.equals.
		if(!Utilities.equals(value, ((IConnection) getModel()).getSource()))
		    ((IConnection) getModel()).setSource(value);
	}

	public IConnectable getTarget() {
		return ((IConnection) model).getTarget();
	}

	public void setTarget(IConnectable value) {
		if(!Utilities.equals(value, ((IConnection) getModel()).getTarget()))
		    ((IConnection) getModel()).setTarget(value);
	}

	public boolean isSourceConnected() {
		return ((IConnection) model).getSource() != null;
	}
	public boolean isSourceHanging() {
		// Reads the origin rather than the model, so attaching a source during the drag does not
		// stop the end from counting as hanging.
		return isHanging() && ((IConnection) getOrigin()).getSource() == null;
	}
	public boolean isTargetConnected() {
		return ((IConnection) model).getTarget() != null;
	}
	public boolean isTargetHanging() {
		return isHanging() && ((IConnection) getOrigin()).getTarget() == null;
	}
    
    public PrecisionPoint getSourcePoint () {
        PrecisionPoint sourcePoint = new PrecisionPoint(getPoint(0));
        // Turns the relative first point into an absolute one; e.g. element x 100 and y 50 with
        // point (5,0) gives (105,50).
        sourcePoint.translate(getX(), getY());
        return sourcePoint;
    }
    public void setSourcePoint (Point sourcePoint) {
        IConnectable newSource = null;
        // A lookup happens only while a source is attached; if the point still lands on that same
        // element, nothing changes.
        if (((IConnection) getModel()).getSource() != null) {
            newSource = ConnectionHelper.findConnectableTarget(sourcePoint, this, Collections.<AbstractModelElement>emptySet());
        }
        if (newSource != null && ((IConnection) getModel()).getSource().equals(newSource)) {
            return;
        }
        ((IConnection) getModel()).setSource(null);
        PointList pointList = getPoints();
        tempPoint.setLocation(sourcePoint);
        tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
        pointList.setPoint(tempPoint, 0);
        setPoints(pointList);
    }
    public PrecisionPoint getTargetPoint () {
        // The last index is getPointsCount() - 1, so the point list must not be empty.
        PrecisionPoint sourcePoint = new PrecisionPoint(getPoint(getPointsCount() - 1));
        sourcePoint.translate(getX(), getY());
        return sourcePoint;
    }
    public void setTargetPoint (Point sourcePoint) {
        IConnectable newTarget = null;
        if (((IConnection) getModel()).getTarget() != null) {
            newTarget = ConnectionHelper.findConnectableTarget(sourcePoint, this, Collections.<AbstractModelElement>emptySet());
        }
        if (newTarget != null && ((IConnection) getModel()).getTarget().equals(newTarget)) {
            return;
        }
        setTarget(null);
        PointList pointList = getPoints();
        tempPoint.setLocation(sourcePoint);
        tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
        pointList.setPoint(tempPoint, pointList.size() - 1);
        setPoints(pointList);
    }


    public void connectSource(Point point, Set<AbstractModelElement> addedElements) {
        // Only a free source end is snapped; an attached one is left unchanged.
        if (((IConnection) model).getSource() == null) {
            IConnectable sourceElement = ConnectionHelper.findConnectableTarget(point, this, addedElements);
            if (sourceElement != null) {
                tempPoint.setLocation(point);
                // tempPoint is passed to findConnectablePoint and then made relative to become the
                // new first point.
                ConnectionHelper.findConnectablePoint(sourceElement, tempPoint);
                tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
                PointList pointList = getPoints();
                // setPoints is called only when the first point actually changes.
                if(!tempPoint.equals(pointList.getFirstPoint())) {
                    pointList.setPoint(tempPoint, 0);
                    setPoints(pointList);
                }
                ((IConnection) model).setSource(sourceElement);
            }
        }
    }

    public void connectTarget(Point point, Set<AbstractModelElement> addedElements) {
        if (((IConnection) model).getTarget() == null) {
            IConnectable targetElement = ConnectionHelper.findConnectableTarget(point, this, addedElements);
            if (targetElement != null) {
                tempPoint.setLocation(point);
                ConnectionHelper.findConnectablePoint(targetElement, tempPoint);
                tempPoint.translate(new PrecisionPoint(-getX(), -getY()));
                PointList pointList = getPoints();
                if(!tempPoint.equals(pointList.getLastPoint())) {
                    pointList.setPoint(tempPoint, pointList.size() - 1);
                    setPoints(pointList);
                }
                ((IConnection) model).setTarget(targetElement);
            }
        }
    }

    public void drop(Set<AbstractModelElement> droppedElements) {
        // An end stays attached only when its element is among the dropped elements; otherwise it
        // is set to null.
        if ((((IConnection) model).getSource() != null)
                && !droppedElements.contains(((IConnection) model).getSource())) {
            ((IConnection) model).setSource(null);
        }
        if ((((IConnection) model).getTarget()) != null
                && !droppedElements.contains(((IConnection) model).getTarget())) {
            ((IConnection) model).setTarget(null);
        }
    }

    public boolean isHanging() {
        return hanging;
    }

    public void setHanging(boolean hanging) {
        this.hanging = hanging;
    }

}
