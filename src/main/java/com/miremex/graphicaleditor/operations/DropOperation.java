/*
 * Adds nothing to CloneOperation except its type: the constructors forward a single editable or a
 * collection. Callers tell a drop from a clone by this class.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;

import java.util.Collection;

/**
 * Places copies that are dropped onto the canvas (from the palette, the model tree or the
 * clipboard): the copies were moved to the origin, the operation starts at (0, 0) and moves them
 * by the drop location. Editors that allow a clone allow a drop.
 */
public class DropOperation extends CloneOperation {

	public DropOperation(IEditable editable) {
		super(editable);
	}

	public DropOperation(Collection<IEditable> editables) {
		super(editables);
	}
}
