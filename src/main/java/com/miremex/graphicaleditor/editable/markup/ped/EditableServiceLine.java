/*
 * Adapts a ServiceLine model to the editor as a fixed two-point line: the model's X/Y is the start
 * and DX/DY is the end's offset from it, so point 0 always reads (0,0) and point 1 reads (DX,DY).
 * Point edits rewrite these four fields rather than storing points, and adding or removing points
 * throws. The wrapped model also serves as its own origin.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableServiceLine extends AbstractGraphicalEditable<ServiceLine> implements IOriginable, IPointable {
    /**
     * Element reported by getOrigin; the constructor sets it to the wrapped model.
     */
    private AbstractModelElement origin;

    public EditableServiceLine(ServiceLine model) {
        super(model);
        setOrigin(model);
    }

    @Override
    public Set<String> getAffectedProperties() {
        return null;
    }

    @Override
    public Point getPoint(int index) {
        return getPrecisePoint(index);
    }

    public PrecisionPoint getPrecisePoint(int index) {
        if (index == 0)
            return new PrecisionPoint();
        else if (index == 1)
            return new PrecisionPoint(model.getDX(), model.getDY());
        else
            throw new IndexOutOfBoundsException();
    }

    @Override
    public void setPoint(double x, double y, int index) {
        // Moving the start shifts X/Y by (x,y) and takes the same amount off DX/DY so the end
        // stays put: X=10, DX=5 with x=2 gives X=12, DX=3, and the end is still at 15.
        if (index == 0) {
            model.setX(model.getX() + x);
            model.setY(model.getY() + y);
            model.setDX(model.getDX() - x);
            model.setDY(model.getDY() - y);
        } else if (index == 1) {
            model.setDX(x);
            model.setDY(y);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setPoint(Point point, int index) {
        setPoint(point.preciseX(), point.preciseY(), index);
    }

    @Override
    public int getPointsCount() {
        return 2;
    }

    @Override
    public PointList getPoints() {
        PointList pointList = new PointList();
        pointList.addPoint(getPoint(0));
        pointList.addPoint(getPoint(1));
        return pointList;
    }

    @Override
    public void setPoints(PointList points) {
        if (points.size() != 2)
            throw new IllegalArgumentException("Line should have exactly two points");

        // The first point shifts the start and the difference between last and first becomes the
        // new offset; both use the points' integer x and y.
        model.setX(model.getX() + points.getFirstPoint().x);
        model.setY(model.getY() + points.getFirstPoint().y);
        model.setDX(points.getLastPoint().x - points.getFirstPoint().x);
        model.setDY(points.getLastPoint().y - points.getFirstPoint().y);
    }

    @Override
    public void removePoint(int index) {
        throw new UnsupportedOperationException("Can't remove a point from the line");
    }

    @Override
    public void addPoint(double x, double y) {
        throw new UnsupportedOperationException("Can't add a point from the line");
    }

    @Override
    public void addPoint(Point point) {
        throw new UnsupportedOperationException("Can't add a point from the line");
    }

    @Override
    public AbstractModelElement getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(AbstractModelElement origin) {
        this.origin = origin;
    }
}
