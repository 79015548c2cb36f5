/*
 * Works like MoveOperation but labels the operation as a clone: one element uses a prefix plus its
 * model name, and a collection uses a generic label. For each station it removes the station's
 * origin from the exclusions set inherited from MoveOperation.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collection;

public class CloneOperation extends MoveOperation {

	private String cloneName;

	public CloneOperation(IEditable editable) {
		super(editable);
		cloneName = GraphicalEditorMessages.CLONE_OPERATION_PREFIX + ' ' + editable.getModel().getName();
		excludeOrigin(editable);
	}

	public CloneOperation(Collection<IEditable> editables) {
		super(editables);
		cloneName = GraphicalEditorMessages.CLONE_OPERATION;
		editables.forEach(this::excludeOrigin);
	}

	@Override
	public String getOperationString() {
		return cloneName;
	}
	
	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.CLONE_STATUS;
	}
	
	/**
	 * Removes the origin of a cloned station from the exclusions.
	 * 
	 * @param editable the element being cloned
	 */
	private void excludeOrigin(IEditable editable) {
		// Skips the step when exclusions is null. The cast relies on every EditableStation being
		// an IOriginable.
		if (exclusions != null && editable instanceof EditableStation) {
			IOriginable original = (IOriginable) editable;
			exclusions.remove(original.getOrigin());
		}
	}
	
}
