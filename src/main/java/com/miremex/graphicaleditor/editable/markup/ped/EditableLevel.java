/*
 * Reuses the network editable unchanged for a level, narrowing only getModel so callers get a
 * Level without a cast of their own.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.markup.EditableNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Level;

/**
 * Editable of a level: edited as a network of its markup (NetworkEditor); whether it may be cloned
 * depends on the edition.
 */
public class EditableLevel extends EditableNetwork {

	public EditableLevel(Level model) {
		super(model);
	}

	@Override
	public Level getModel() {
		return (Level) super.getModel();
	}
}
