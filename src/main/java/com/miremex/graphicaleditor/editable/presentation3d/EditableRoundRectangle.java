/*
 * Editable wrapper for a RoundRectangle that reuses rectangle editing, exposes the model's arc
 * radius as the corner radius and reports the geometry and line width properties that editing it
 * affects.
 */
package com.miremex.graphicaleditor.editable.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;

import java.util.Set;

public class EditableRoundRectangle extends EditableRectangle<RoundRectangle>
{	
	private static final Set<String> AFFECTED_PROPERTIES = Utilities.createHashSet(new String[]{"x", "y", "Rotation",
    		"Width", "Height", "Line Width"});
	
	public EditableRoundRectangle(RoundRectangle model) {
		super(model);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return AFFECTED_PROPERTIES;
	}
	
	/**
	 * Reads the model's arc radius on every call rather than caching it.
	 */
	public double getCornerRadius() {
		return getModel().getArcRadius();
	}	
}
