/*
 * Base editable for sized conveyor nodes; it exposes the model's size as a radius for the resize
 * handle.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;

/**
 * Editable of a conveyor node with a size (turntable, turn station, transfer table): a circle of
 * its diameter about its position; its resize handle sets the radius.
 */
public abstract class AbstractEditableControlledNode<T extends AbstractControlledConveyorNode<?>>
		extends AbstractEditableConveyorConnectable<T> {

	protected AbstractEditableControlledNode(T model) {
		super(model);
	}

	public double getRadius() {
		return model.getRadius();
	}

	public void setRadius(double radius) {
		// The model stores a diameter, so the radius is doubled: dragging the handle to 25 sets a
		// diameter of 50.
		model.setDiameter(radius * 2);
	}
}
