/*
 * Concrete controlled-node editable for turntables: radius editing and conveyor attachment are
 * both inherited from the base classes.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;

/**
 * Editable of a turntable: a sized conveyor node that the conveyors ending on it follow.
 */
public class EditableTurntable extends AbstractEditableControlledNode<Turntable> {

	public EditableTurntable(Turntable model) {
		super(model);
	}
}
