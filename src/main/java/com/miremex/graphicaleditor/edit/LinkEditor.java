/*
 * Edits a link as a connection and adds two link-specific handles. It also answers requests for a
 * link edit operation, which works on the editable cast to EditableLink.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.handles.LinkHandle;
import com.miremex.graphicaleditor.handles.LinkPolarityHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class LinkEditor extends ConnectionEditor {

	private EditableLink link;
	
	public LinkEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
		// The editable must be an EditableLink, or this cast fails at construction.
		this.link = (EditableLink) editable;
	}

	@Override
	protected void createHandles() {
		super.createHandles();
		// Added after the connection handles, so they come last in the handle list.
		handles.add(new LinkHandle(link));
		handles.add(new LinkPolarityHandle(link));
	}
	
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		// Created directly without a support check; all other classes go to the connection editor.
		if (LinkEditOperation.class.equals(operationClass)) {
			return (T) new LinkEditOperation(link);
		}
		return super.createOperation(operationClass);
	}
	
}
