/*
 * Editable network element with no real geometry of its own. Rotation is fixed at 0 and the center
 * delta is zero. Every size and rotation setter is a no-op, so editing handles cannot change it.
 * getSize reports an empty dimension, while getWidth and getHeight report a fixed 100.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.geometry.Dimension;

public class EditableNetwork extends AbstractGraphicalEditable<AbstractGraphicalElement> implements ICenterable, IResizable, IRotatable {

    public EditableNetwork(AbstractGraphicalElement model) {
        super(model);
    }

    /**
     * Networks do not have Offset handles.
     */
    @Override
    public double[] getCenterDelta() {
        return Utilities.ZERO_DELTA;
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void setRotation(float rotation) {
    }

    @Override
    public double getX() {
        // X comes straight from the model with no parent-relative adjustment.
        return model.getX();
    }

    @Override
    public Dimension getSize() {
        // A fresh empty dimension is returned on each call, independent of the fixed width and
        // height below.
        return new Dimension(0, 0);
    }

    @Override
    public void setSize(Dimension size) {
    }

    @Override
    public void setSize(double width, double height) {
    }

    @Override
    public double getWidth() {
        // Constant extent reported to callers that ask for width or height separately.
        return 100;
    }

    @Override
    public void setWidth(double width) {
    }

    @Override
    public double getHeight() {
        return 100;
    }

    @Override
    public void setHeight(double height) {
    }
}
