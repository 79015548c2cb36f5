/*
 * Presents an oval wall's radii as the width and height of a box for resizing, doubling on read
 * and halving on write, and passes rotation straight through. For a circle, radius X serves both
 * sides on read and write, and radius Y is never touched. The centre delta is zero because the
 * position already is the centre.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of an oval wall: an ellipse centred on its position, twice its radii wide and high (a
 * circle keeps radius X for both), turned about its centre.
 */
public class EditableOvalWall extends AbstractOriginableEditable<OvalWall> implements IResizable, IRotatable {

	public EditableOvalWall(OvalWall model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	/** A circle takes the larger side. */
	@Override
	public void setSize(double width, double height) {
		if (model.isCircle()) {
			// Example: dragging a circle to 6 by 10 sets radius X to 5, so it stays round and
			// covers the larger side.
			setWidth(Math.max(width, height));
		} else {
			setWidth(width);
			setHeight(height);
		}
	}

	@Override
	public double getWidth() {
		return model.getRadiusX() * 2;
	}

	@Override
	public void setWidth(double width) {
		model.setRadiusX(width / 2);
	}

	@Override
	public double getHeight() {
		return (model.isCircle() ? model.getRadiusX() : model.getRadiusY()) * 2;
	}

	@Override
	public void setHeight(double height) {
		if (model.isCircle()) {
			// A circle's width and height share radius X, so setting the height resizes the whole
			// circle.
			model.setRadiusX(height / 2);
		} else {
			model.setRadiusY(height / 2);
		}
	}

	/** The position is the centre. */
	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}
}
