/*
 * Gives a pointer a point handle at index 0, a connection handle at index 1 and, when label moves
 * are supported, a label handle.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class PointerEditor extends GenericEditor {

	public PointerEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
	}
	
	@Override
	protected void createHandles() {
		handles.add(new PointHandle(editable, 0));
		// The cast assumes this editor's editable is always a Connection.
		handles.add(new ConnectionHandle((Connection) editable, 1));
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}
}
