/*
 * Editable attractor whose position may be stored relative to its parent. When the parent
 * implements IAttractable, the getters add the parent's position and the setters subtract it, so
 * callers always work in absolute coordinates. Rotation is exposed around Z only, and validation
 * checks that the attractor lies inside a rectangle or polygon markup parent. The origin is the
 * model itself unless setOrigin replaces it.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.PointList;

public class EditableAttractor extends AbstractGraphicalEditable<Attractor> implements IRotatable, IRotatableXZ, IValidateable {

    AbstractModelElement origin;

    public EditableAttractor(Attractor model) {
        super(model);
        // The attractor is its own origin by default.
        setOrigin(model);
    }


    @Override
    public float getRotationX() {
        // X rotation is always reported as 0, and setRotationX ignores its argument.
        return 0;
    }

    @Override
    public double getX() {
        // The model stores an offset when the parent is attractable, so parent x 100 and model x
        // 20 give 120.
        double  x = model.getX();
        if (model.getParent() instanceof IAttractable) {
            x = ((AbstractGraphicalElement)model.getParent()).getX() + x ;
        }
        return x;
    }

    @Override
    public double getY() {
        double y = model.getY();
        if (model.getParent() instanceof IAttractable) {
            y = ((AbstractGraphicalElement)model.getParent()).getY() + y;
        }
        return y;

    }

    @Override
    public void setX(double x) {
        if (model.getParent() instanceof IAttractable) {
            // Inverse of getX: with parent x 100, setX(120) stores 20 in the model.
            x = x - ((AbstractGraphicalElement)model.getParent()).getX();
        }
        super.setX(x);
    }

    @Override
    public void setY(double y) {
        if (model.getParent() instanceof IAttractable) {
            y = y - ((AbstractGraphicalElement)model.getParent()).getY();
        }
        super.setY(y);
    }
    @Override
    public float getRotationZ() {
        // Z rotation and plain rotation both read and write the same model rotation value.
        return model.getRotation();
    }


    @Override
    public void setRotationX(float rotationX) {
        // do nothing
    }

    @Override
    public void setRotationZ(float rotationZ) {
        model.setRotation(rotationZ);
    }

    @Override
    public float getRotation() {
        return model.getRotation();
    }

    @Override
    public void setRotation(float rotation) {
        model.setRotation(rotation);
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
    public boolean validate(Set<AbstractModelElement> modelElements) {
        // Only rectangle and polygon markup parents yield an outline. Any other parent, including
        // none, leaves pointList null, and the attractor counts as valid.
        AbstractModelElement parent = model.getParent();
        PointList pointList = null;
        if (parent instanceof AbstractRectangleMarkup) {
            pointList = PointGeometry.getOutline(parent);
        } else if (parent instanceof AbstractPolygonMarkup) {
            pointList = ((AbstractPolygonMarkup) parent).getPointList();
        }
        if (pointList != null) {
            // The model's stored x and y are cast to int before the polygon containment test, so
            // fractions are dropped.
            return Geometry.polygonContainsPoint(pointList, (int)model.getX(), (int)model.getY());
        }
        return true;
    }

}
