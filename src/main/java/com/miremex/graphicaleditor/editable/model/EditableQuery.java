/*
 * Wraps a Query model element for graphical editing and reports only the x and y position
 * properties as affected by an edit, using one shared set.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;

import java.util.Set;

public class EditableQuery extends AbstractGraphicalEditable<Query> {
	
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");
	
	public EditableQuery(Query model) {
		super(model);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
