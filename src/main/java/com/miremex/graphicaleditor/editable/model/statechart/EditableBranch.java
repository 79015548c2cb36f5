/*
 * Binds a branch to the base state editable, which supplies moving, validation and hanging
 * connection handling.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.objectmodel.elements.graphical.statechart.Branch;

/**
 * Editable of a branch (a diamond centred on its position): moved only; hanging transitions attach to it.
 */
public class EditableBranch extends AbstractBaseStateEditable<Branch> {

	public EditableBranch(Branch model) {
		super(model);
	}
}
