/*
 * Concrete controlled-node editable for turn stations: radius editing and conveyor attachment are
 * both inherited from the base classes.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;

/**
 * Editable of a turn station: a sized conveyor node that the conveyors ending on it follow.
 */
public class EditableTurnStation extends AbstractEditableControlledNode<TurnStation> {

	public EditableTurnStation(TurnStation model) {
		super(model);
	}
}
