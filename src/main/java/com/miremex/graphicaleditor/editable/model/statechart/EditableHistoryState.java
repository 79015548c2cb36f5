/*
 * Binds a history state to the base state editable, which supplies moving, validation and hanging
 * connection handling.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;

/**
 * Editable of a history state (a circle centred on its position): moved only; hanging transitions attach to it.
 */
public class EditableHistoryState extends AbstractBaseStateEditable<HistoryState> {

	public EditableHistoryState(HistoryState model) {
		super(model);
	}
}
