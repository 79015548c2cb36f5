/*
 * Adds a height and click code to every presentation shape; both setters fire under their property
 * names.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * Base of the presentation shapes: groupable (x, y and z are then relative to the group), placed
 * in height ("z"); "On Click" code runs when the shape is clicked at run time.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements IGroupable, IShape3D {
	private static final long serialVersionUID = 1L;

	@PropertyName("z")
	private double z;

	/**
	 * Non-null by default, though the setter accepts null.
	 */
	@PropertyName("On Click")
	private String onClickCode = "";

	protected AbstractShape() {
	}

	/** The code run when the shape is clicked at run time. */
	public String getOnClickCode() {
		return onClickCode;
	}

	public void setOnClickCode(String onClickCode) {
		String old = this.onClickCode;
		this.onClickCode = onClickCode;
		firePropertyChange("On Click", old, onClickCode);
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		// The old value is read before the field changes so that the event carries both the old
		// and the new height.
		double old = this.z;
		this.z = z;
		firePropertyChange("z", old, z);
	}
}
