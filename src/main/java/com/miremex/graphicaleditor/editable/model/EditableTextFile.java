/*
 * Lets a text file element be dragged but not resized or rotated, and reports x and y as the only
 * properties an edit changes.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;

import java.util.Set;

/**
 * Editable of a text file (connectivity): moved by its position only.
 */
public class EditableTextFile extends AbstractGraphicalEditable<TextFile> {

	/** Only the position properties x and y change when this element is edited. */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableTextFile(TextFile model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// Every instance returns the same static set, so a caller that altered it would alter it
		// for all.
		return affectedProperties;
	}
}
