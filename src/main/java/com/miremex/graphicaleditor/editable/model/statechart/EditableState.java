/*
 * Adds resizing to the base state editable. Size, width and height read and write the model's
 * fields directly, and the centre delta is half the current size.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.statechart.State;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of a state: a rectangle from its position (top-left) with width and height.
 */
public class EditableState extends AbstractBaseStateEditable<State> implements IResizable {

	/**
	 * Refilled and returned by each getCenterDelta call; copy it to keep the values.
	 */
	private final double[] centerDelta = new double[2];

	public EditableState(State model) {
		super(model);
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	@Override
	public void setSize(double width, double height) {
		model.setWidth(width);
		model.setHeight(height);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		model.setHeight(height);
	}

	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = model.getWidth() / 2;
		// Example: a state 120 by 60 gives (60, 30), the offset from its top-left position to its
		// middle.
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}
}
