/*
 * Adapts a Scale model to the resize and rotate interfaces. Its length serves as the width and its
 * height is always 0, so only width changes reach the model. Rotation is passed straight through
 * to the model, and the origin is the scale itself.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Scale;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableScale 
	extends AbstractGraphicalEditable<Scale> 
	implements IOriginable, IResizable, IRotatable {

	private AbstractModelElement origin;
	
	private double[] centerDelta = new double[]{0, 0};
	
	public EditableScale(Scale model) {
		super(model);
		setOrigin(model);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
	
	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getModel().getLength(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		// Only the width is used. size.width is the integer field, so fractions are dropped here,
		// unlike in setSize(double, double).
		setWidth(size.width);
	}

	@Override
	public void setSize(double w, double h) {
		setWidth(w);
	}
	
	@Override
	public double getHeight() {
		return 0;
	}

	@Override
	public void setHeight(double h) {}

	@Override
	public double getWidth() {
		return model.getLength();
	}

	@Override
	public void setWidth(double w) {
		// A zero width is ignored, so the length is never set to 0. Negative values are passed
		// through.
		if(w != 0) {
			model.setLength(w);
		}
	}
	
	@Override
	public double[] getCenterDelta() {
		// The centre lies on the scale's line. For example, a length of 100 gives {50, 0}.
		centerDelta[0] = getModel().getLength() / 2.0;
		centerDelta[1] = getHeight() / 2.0;
		return centerDelta;
	}
	
	@Override
	public float getRotation() {
		return model.getRotation();
	}
	
	@Override
	public void setRotation(float angleDegrees) {
		model.setRotation(angleDegrees);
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
