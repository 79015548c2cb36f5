/*
 * Wraps a custom distribution in the generic graphical editing behaviour without adding anything
 * of its own.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;

public class EditableCustomDistribution extends AbstractGraphicalEditable<CustomDistribution> {
	public EditableCustomDistribution(CustomDistribution m) {
		super(m);
	}
}
