/*
 * Editable wrapper for a StockVariable that passes its size through to the model as doubles,
 * casting the model on each call. It hands BLOCK_MAX_OFFSET to the connectable base class and
 * reports a center delta of {0, 0}.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableStock extends EditableConnectableVariable {
    private final static int BLOCK_MAX_OFFSET = 5;

	public EditableStock(StockVariable model) {
		super(model, BLOCK_MAX_OFFSET);
	}

    /**
     * Allocates a new array on each call, so a caller may change it without affecting other
     * callers.
     */
    public double[] getCenterDelta() {
        return new double[]{0, 0};
    }

    public Dimension getSize() {
        return new PrecisionDimension(getWidth(), getHeight());
    }

    public void setSize(Dimension size) {
        setSize(size.width, size.height);
    }

    /**
     * setSize(Dimension) routes through this int overload, so a fractional size given as a
     * PrecisionDimension loses its fraction here.
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public double getWidth() {
        return ((StockVariable) getModel()).getWidth();
    }

    public void setWidth(double width) {
        ((StockVariable) getModel()).setWidth(width);
    }

    public double getHeight() {
        return ((StockVariable) getModel()).getHeight();
    }

    public void setHeight(double height) {
        ((StockVariable) getModel()).setHeight(height);
    }
}
