/*
 * Contract for an editor wrapper that exposes its model element and the names of the properties
 * its edits change.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Set;

public interface IEditable {
	AbstractModelElement getModel();
	void setModel(AbstractModelElement model);
	
	Set<String> getAffectedProperties();
}
