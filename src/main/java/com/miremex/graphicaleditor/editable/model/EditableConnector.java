/*
 * Edits a connector through the model's own point list. The first read through getPoint or
 * getPoints calls ConnectionHelper.updatePoints on the model once, and pointsUpdated records that.
 * Moving the first or last point goes through setSourcePoint or setTargetPoint, so the end may be
 * detached; inner points are replaced directly. normalize moves the element so that its first
 * point sits at (0,0).
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.Connector;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableConnector extends EditableConnection<Connector>
{

    /**
     * Never reset, so updatePoints runs at most once per instance through the getters;
     * getPointsCount does not trigger it.
     */
    private boolean pointsUpdated = false;

    public EditableConnector(Connector model) {
		super(model);
	}

    private void ensurePointsUpdated() {
        ConnectionHelper.updatePoints(model);
        pointsUpdated = true;
    }

    public Point getPoint(int i) {
        if (!pointsUpdated) {
            ensurePointsUpdated();
        }
        return model.getPointList().getPoint(i);
    }

	public PointList getPoints() {
        if (!pointsUpdated) {
            ensurePointsUpdated();
        }
        // Returns a copy, so edits take effect only when passed back through setPoints.
        return model.getPointList().getCopy();
	}

	public void setPoints(PointList pointList) {
		model.setPointList(pointList);
	}

    /**
     * Precise scratch point reused by setPoint and insertPoint and overwritten on each call.
     */
    private PrecisionPoint tempPoint = new PrecisionPoint();

    public void setPoint(Point point, int i) {
        if (i == 0) {
            Point newPoint = point.getCopy();
            // Converts the relative point to absolute because setSourcePoint expects absolute
            // coordinates.
            newPoint.translate(new PrecisionPoint(getX(), getY()));
            setSourcePoint(newPoint);
        } else if (i == getPointsCount() - 1) {
            Point newPoint = point.getCopy();
            newPoint.translate(new PrecisionPoint(getX(), getY()));
            setTargetPoint(newPoint);
        } else {
            PointList pointList = getPoints();
            pointList.setPoint(point, i);
            setPoints(pointList);
        }
    }

    public void setPoint(double xNew, double yNew, int i) {
        tempPoint.setPreciseX(xNew);
        tempPoint.setPreciseY(yNew);
        setPoint(tempPoint, i);
    }
	
	public void insertPoint(int xNew, int yNew, int i) {
        tempPoint.setPreciseX(xNew);
        tempPoint.setPreciseY(yNew);
        insertPoint(tempPoint, i);
    }

	public void removePoint(int i) {
		PointList pointList = getPoints();
		pointList.removePoint(i);
		setPoints(pointList);
	}

	public int getPointsCount() {
		// Reads the list directly, without triggering updatePoints.
		return model.getPointList().size();
	}

	public void normalize(IEditable parent) {
		PointList pointList = model.getPointList();
		Point point0 = pointList.getFirstPoint();
		// E.g. x 10, y 20 and first point (3,4) become x 13, y 24 with the list shifted by
		// (-3,-4), so absolute positions stay the same.
		if(point0.x != 0 || point0.y != 0) {
			PointList clonePL = pointList.getCopy();
			super.setX(getX() + point0.x);
			super.setY(getY() + point0.y);
			clonePL.translate(-point0.x, -point0.y);
			model.setPointList(clonePL);
		}
	}

    @Override
    public boolean validate(Set<AbstractModelElement> removed) {
        if(!ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel())) return false;
        // The degenerate check runs only when removed is null: two or fewer points whose first and
        // last coincide are invalid.
        if (removed == null) {
            if (getPointsCount() <= 2 && model.getPointList().getFirstPoint().equals(model.getPointList().getLastPoint()))
                return false;
        }
        return true;
    }
}
