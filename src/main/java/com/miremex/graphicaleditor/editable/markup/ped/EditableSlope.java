/*
 * Adapts a Slope to the editor, translating between the model's area-relative storage and the
 * absolute, screen-oriented values the editor uses. Position goes through
 * Utilities.convertToAbsolute and convertToRelative with the slope's area, while the end point and
 * rotation are turned by the area's rotation whenever that area is an AbstractRectangleMarkup.
 * Point 0 is the start at (0,0) and point 1 the DX/DY offset, and point edits rewrite X, Y, DX and
 * DY.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSlope implements IEditable, IPointable, IPositionable, IRotatable, IValidateable {
    protected Slope model;
    /**
     * Returned by getOrigin; the constructor sets it to the wrapped slope.
     */
    protected AbstractModelElement origin;

    public EditableSlope(Slope model) {
        setModel(model);
        setOrigin(model);
    }

    @Override
    public Slope getModel() {
        return model;
    }

    @Override
    public void setModel(AbstractModelElement model) {
        this.model = (Slope) model;
    }

    @Override
    public Set<String> getAffectedProperties() {
        return null;
    }

    @Override
    public double getX() {
        // The array is handed to convertToAbsolute with the area and its first entry is read back
        // afterwards, so each read does one full conversion.
        double[] d = new double[]{model.getX(), model.getY()};
        Utilities.convertToAbsolute(d, model.getArea());
        return d[0];
    }

    @Override
    public double getY() {
        double[] d = new double[]{model.getX(), model.getY()};
        Utilities.convertToAbsolute(d, model.getArea());
        return d[1];
    }

    @Override
    public void setX(double x) {
        // Keeps the other coordinate by reading its current absolute value first.
        setPosition(x, getY());
    }

    @Override
    public void setY(double y) {
        setPosition(getX(), y);
    }

    @Override
    public Point getPosition() {
        return new PrecisionPoint(getX(), getY());
    }

    @Override
    public void setPosition(double x, double y) {
        double[] d = new double[]{x, y};
        Utilities.convertToRelative(d, model.getArea());
        // Stored coordinates are whole numbers: Math.round sends 12.6 to 13 and -2.5 to -2 before
        // they are written back as doubles.
        x = (int) Math.round(d[0]);
        y = (int) Math.round(d[1]);
        model.setX(x);
        model.setY(y);
    }

    @Override
    public void setPosition(Point point) {
        // Runs as two separate conversions, with setY reading back the X that setX has just stored
        // and rounded.
        setX(point.preciseX());
        setY(point.preciseY());
    }

    @Override
    public Point getPoint(int index) {
        return getPrecisePoint(index);
    }

    public PrecisionPoint getPrecisePoint(int index) {
        PrecisionPoint point = null;
        if (index == 0) {
            point = new PrecisionPoint();
        } else if (index == 1) {
            point = new PrecisionPoint(model.getDX(), model.getDY());
            // The offset is stored in the area's frame, so it is turned by the area's rotation to
            // give the on-screen direction; other kinds of area leave it unrotated.
            if (model.getArea() instanceof AbstractRectangleMarkup) {
                PointGeometry.rotate(point, ((AbstractRectangleMarkup) model.getArea()).getRotation());
            }
        } else {
            throw new IndexOutOfBoundsException();
        }

        return point;
    }

    @Override
    public void setPoint(double x, double y, int index) {
        double[] p = new double[]{x, y};
        // Applies the negated area rotation to bring the given offset back into the area's frame,
        // then rounds it to whole units as setPosition does.
        if (model.getArea() instanceof AbstractRectangleMarkup) {
            Utilities.rotatePoints(p, -((AbstractRectangleMarkup) model.getArea()).getRotation(), 0, 0);
        }
        x = (int) Math.round(p[0]);
        y = (int) Math.round(p[1]);

        if (index == 0) {
            // Moving the start by (x,y) takes the same amount off DX/DY so the end does not move,
            // e.g. DX=8 with x=3 gives DX=5.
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

        double[] p = new double[]{
                points.getFirstPoint().preciseX(),
                points.getFirstPoint().preciseY(),
                points.getLastPoint().preciseX(),
                points.getLastPoint().preciseY()
        };
        // Both points are turned back into the area's frame; unlike setPoint, the results are not
        // rounded.
        if (model.getArea() instanceof AbstractRectangleMarkup) {
            Utilities.rotatePoints(p, -((AbstractRectangleMarkup) model.getArea()).getRotation(), 0, 0);
        }

        model.setX(model.getX() + p[0]);
        model.setY(model.getY() + p[1]);
        model.setDX(p[2] - p[0]);
        model.setDY(p[3] - p[1]);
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
    public float getRotation() {
        // AngleZ is kept relative to the area, so the area's rotation is added: an area at 30 with
        // AngleZ 15 reads as 45.
        double rot = model.getAngleZ();
        if (model.getArea() instanceof AbstractRectangleMarkup) {
            rot += ((AbstractRectangleMarkup) model.getArea()).getRotation();
        }
        return (float) rot;
    }

    @Override
    public void setRotation(float angle) {
        if (model.getArea() instanceof AbstractRectangleMarkup) {
            // Inverse of getRotation: setting 45 under an area rotated by 30 stores 15.
            angle -= ((AbstractRectangleMarkup) model.getArea()).getRotation();
        }
        model.setAngleZ(angle);
    }

    @Override
    public AbstractModelElement getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(AbstractModelElement origin) {
        this.origin = origin;
    }

    @Override
    public boolean validate(Set<AbstractModelElement> refObjects) {
        // The reference objects are not consulted; only the slope's own placement in its area is
        // checked.
        return ModelUtilities.isSlopeInsideArea(model);
    }
}
