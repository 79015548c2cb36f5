/*
 * Base for markup that is placed along a conveyor by a single offset, fired as "Offset" like the
 * IOffset contract it implements. The default offset 0 puts a new element at the conveyor's start.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * Markup that is a member of a conveyor and lies along it, at "Offset" pixels from its start.
 */
public abstract class AbstractMaterialMarkup extends AbstractMarkup implements OMAbstractMaterialMarkup, IOffset {
	private static final long serialVersionUID = 1L;

	@PropertyName("Offset")
	private double offset;

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		// No check against the conveyor's length: any value, including a negative one, is stored.
		double old = this.offset;
		this.offset = offset;
		firePropertyChange("Offset", old, offset);
	}
}
