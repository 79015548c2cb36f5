/*
 * Lets an event be dragged but not resized or rotated, and reports x and y as the only properties
 * an edit changes.
 */
package com.miremex.graphicaleditor.editable.model.events;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.event.Event;

import java.util.Set;

/**
 * Editable of an event (its icon centred on its position): moved by its position only.
 */
public class EditableEvent extends AbstractGraphicalEditable<Event> {

	/** Only the position properties x and y change when this element is edited. */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableEvent(Event model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// Every instance returns the same static set, so a caller that altered it would alter it
		// for all.
		return affectedProperties;
	}
}
