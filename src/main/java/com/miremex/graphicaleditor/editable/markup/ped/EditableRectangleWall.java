/*
 * Adapts a rectangular wall model to the editor's resize and rotate operations. Size, width and
 * height read and write the model's own width and height with nothing derived, and rotation passes
 * through unchanged. getCenterDelta works out the offset from the corner position to the middle
 * from the current size, so it reflects a resize only when read after it.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of a rectangular wall: a rectangle from its position (a corner) with width and height, turned about
 * that corner.
 */
public class EditableRectangleWall extends AbstractOriginableEditable<RectangleWall> implements IResizable, IRotatable {

	/**
	 * Refilled by every getCenterDelta call and returned itself, so a caller holding it sees the
	 * values change on the next call; copy it to keep them.
	 */
	private final double[] centerDelta = new double[2];

	public EditableRectangleWall(RectangleWall model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		// Takes the precise components, so fractional sizes reach the model unrounded.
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

	/** Half the size (reused array). */
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = model.getWidth() / 2;
		// Example: a wall 8 long and 0.5 thick gives (4, 0.25).
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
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
