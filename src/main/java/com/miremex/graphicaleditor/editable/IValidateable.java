/*
 * Extends the origin contract with a check of the editable against a set of model elements.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Set;

public interface IValidateable extends IOriginable{
	boolean validate(Set<AbstractModelElement> elements);
}
