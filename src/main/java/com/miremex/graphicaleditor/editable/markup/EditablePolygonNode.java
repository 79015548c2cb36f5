/*
 * Editable polygon area with vertex editing. Edits copy the model's point list, change the copy
 * and store it back through setPoints. connect attaches or detaches the ends of hanging paths
 * depending on whether they touch the polygon border within the origin's tolerance. Validation
 * rejects self-intersecting outlines and, for sloped polygons, slopes that the model utilities do
 * not accept.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Polygon node that connects hanging paths touching its border.
 */
public class EditablePolygonNode extends AbstractOriginableEditable<PolygonNode> implements IPointable, IValidateable, MarkupConnectable {

    /**
     * Connections that may be connected to this markup element
     */
    private Set<IHangingConnection> hangingConnections = Collections.emptySet();

    public EditablePolygonNode(PolygonNode model) {
        super(model);
    }

    /**
     * Connects PolygonNode with related connections
     */
    @Override
    public void connect(Set<AbstractModelElement> modelElements) {
        // The tolerance, the point copy and the current position are computed once and reused for
        // every candidate connection.
        double tolerance = ConnectionHelper.getTolerance(getOrigin());
        PointList pointList = getPoints();
        PrecisionPoint pos = new PrecisionPoint(getX(), getY());
        for (IHangingConnection connection: hangingConnections) {
            // Only EditablePath candidates are handled; any other hanging connection is skipped.
            if (connection instanceof EditablePath) {
                EditablePath editablePath = (EditablePath) connection;
                // Only a hanging end is touched. A border hit attaches it to this origin; a miss
                // clears it only when it currently points to this origin, so links to other
                // elements stay.
                if (editablePath.isSourceHanging())  {
                    if (Utilities.polygonBorderContains(editablePath.getSourcePoint(), pointList, pos, tolerance)) {
                        editablePath.setSource(getOrigin());
                    } else if (((IConnection)editablePath.getModel()).getSource() == getOrigin()) {
                        editablePath.setSource(null);
                    }
                }
                if (editablePath.isTargetHanging())  {
                    if (Utilities.polygonBorderContains(editablePath.getTargetPoint(), pointList, pos, tolerance)) {
                        editablePath.setTarget(getOrigin());
                    } else if (((IConnection)editablePath.getModel()).getTarget() == getOrigin()) {
                        editablePath.setTarget(null);
                    }
                }
            }
        }
    }

    /**
     * Does nothing, so the links made by connect stay in place.
     */
    @Override
    public void drop(Set<AbstractModelElement> modelElements) {

    }

    @Override
    public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
        // Replaces the candidate set; the default empty set makes connect a no-op.
        this.hangingConnections = hangingConnections;
    }

    @Override
    public boolean validate(Set<AbstractModelElement> modelElements) {
        PointList pointList = model.getPointList();
        int size = pointList.size();
        // The vertices are split into parallel x and y arrays of doubles, the form the
        // self-intersection check takes.
        double[] pointsX = new double[size];
        double[] pointsY = new double[size];
        PrecisionPoint tmp = new PrecisionPoint();
        for (int i = 0; i < size; i++) {
            pointList.getPoint(tmp, i % pointList.size());
            pointsX[i] = tmp.preciseX();
            pointsY[i] = tmp.preciseY();
        }
        // A self-intersecting outline fails at once. Otherwise a sloped polygon's result depends
        // on its slope, and an unsloped one is valid.
        if (ModelUtilities.checkSelfIntersections(pointsX, pointsY, size)) {
            return false;
        } else if (model.isSloped()) {
            return ModelUtilities.isSlopeInsideArea(model.getSlope());
        }
        return true;
    }

    @Override
    public Set<String> getAffectedProperties() {
        return null;
    }

    @Override
    public Point getPoint(int index) {
        // Reads straight from the model's list rather than a copy.
        return model.getPointList().getPoint(index);
    }

    @Override
    public PointList getPoints() {
        // A copy is returned, so editing it has no effect until it is passed to setPoints.
        return model.getPointList().getCopy();
    }

    @Override
    public void setPoints(PointList points) {
        model.setPointList(points);
    }

    @Override
    public void setPoint(Point p, int index) {
        // Copy, modify and store back, so the model receives a whole new list through its setter.
        PointList pointList = getPoints();
        pointList.setPoint(p, index);
        setPoints(pointList);
    }

    @Override
    public void setPoint(double x, double y, int index) {
        setPoint(new PrecisionPoint(x, y), index);
    }

    @Override
    public void addPoint(double x, double y) {
        // Appends the new vertex at the end of the copied list before storing it back.
        PointList pointList = getPoints();
        pointList.addPoint(new PrecisionPoint(x, y));
        setPoints(pointList);
    }

    @Override
    public void addPoint(Point point) {
        addPoint(point.preciseX(), point.preciseY());
    }

    @Override
    public void insertPoint(Point p, int index) {
        // Inserts at the given index in the copy, shifting later vertices, then stores the result.
        PointList pointList = getPoints();
        pointList.insertPoint(p, index);
        setPoints(pointList);
    }

    @Override
    public void insertPoint(double x, double y, int index) {
        insertPoint(new PrecisionPoint(x, y), index);
    }

    @Override
    public void removePoint(int index) {
        // Removes the vertex from the copy and stores the shortened list back into the model.
        PointList pointList = getPoints();
        pointList.removePoint(index);
        setPoints(pointList);
    }

    @Override
    public int getPointsCount() {
        // Counts the vertices in the model's list without copying it.
        return model.getPointList().size();
    }
}
