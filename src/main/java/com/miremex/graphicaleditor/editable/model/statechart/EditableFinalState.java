/*
 * Binds a final state to the base state editable, which supplies moving, validation and hanging
 * connection handling.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.objectmodel.elements.graphical.statechart.FinalState;

/**
 * Editable of a final state (a circle centred on its position): moved only; hanging transitions attach to it.
 */
public class EditableFinalState extends AbstractBaseStateEditable<FinalState> {

	public EditableFinalState(FinalState model) {
		super(model);
	}
}
