/*
 * Maps the rectangular resize contract onto a single diameter: every size getter returns it and
 * every size setter writes it, so width and height always read equal.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of a storage tank: a circle of its diameter centred on its position; resizing sets the
 * diameter (the larger side).
 */
public class EditableFluidTank extends AbstractOriginableEditable<StorageTank> implements IResizable {

	public EditableFluidTank(StorageTank model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	public double getDiameter() {
		return model.getDiameter();
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getDiameter(), getDiameter());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	@Override
	public void setSize(double width, double height) {
		// The larger side wins, so a drag along either axis grows the circle: 40 x 60 sets a
		// diameter of 60.
		model.setDiameter(Math.max(width, height));
	}

	@Override
	public double getWidth() {
		return getDiameter();
	}

	@Override
	public void setWidth(double width) {
		// A single-axis change sets the diameter directly, so setWidth followed by setHeight
		// leaves the height's value.
		model.setDiameter(width);
	}

	@Override
	public double getHeight() {
		return getDiameter();
	}

	@Override
	public void setHeight(double height) {
		model.setDiameter(height);
	}

	/** The position is the centre. */
	@Override
	public double[] getCenterDelta() {
		// A zero delta makes rotation and resizing pivot on the position, where the circle is
		// centred.
		return Utilities.ZERO_DELTA;
	}
}
