/*
 * Lets a variable be dragged by its position, with x and y as the only changed properties, and
 * carries a type code fixed at construction for whatever draws its feedback.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.Set;

/**
 * Editable of a variable, moved by its position. The variable type (the codes of
 * EditableConnectableVariable: 1 collection, 2 parameter, 3 plain, 4 auxiliary, 5 stock, 6 shadow)
 * picks its feedback.
 */
public class EditableVariable extends AbstractGraphicalEditable<Variable> {

	/**
	 * Shared by all instances, so callers must not change it.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	private final int variableType;

	public EditableVariable(Variable model, int variableType) {
		super(model);
		// Stored as given; nothing here checks it against the known codes.
		this.variableType = variableType;
	}

	public int getVariableType() {
		return variableType;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
