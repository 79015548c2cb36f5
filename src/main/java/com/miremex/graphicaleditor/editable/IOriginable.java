/*
 * Gets and replaces the origin element an editable refers to.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;

public interface IOriginable {
	AbstractModelElement getOrigin();
	void setOrigin(AbstractModelElement origin);
}
