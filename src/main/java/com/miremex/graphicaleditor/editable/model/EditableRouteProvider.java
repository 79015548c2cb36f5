/*
 * Wraps a RouteProvider model element for graphical editing and reports only its x and y position
 * properties as affected by an edit, using one shared set.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.RouteProvider;

import java.util.Set;

public class EditableRouteProvider extends AbstractGraphicalEditable<RouteProvider> {
	
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");
	
	public EditableRouteProvider(RouteProvider model) {
		super(model);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
