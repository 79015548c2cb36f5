/*
 * Holds one generic parameter declaration as a code value under the "Value" property, starting
 * empty; setValue fires a change with the old and new value.
 * GenericParameterSubstitute.getActualValue reads this text to find the parameter's bound.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * A generic parameter of an agent type, e.g. "T extends Agent" ("Value"); embedded objects of the
 * type substitute it (GenericParameterSubstitute).
 */
public class GenericParameter extends AbstractModelElement implements OMGenericParameter, IItemReferencable {

	@PropertyName("Value")
	private CodeValue value = new CodeValue("");

	public GenericParameter() {
	}

	public CodeValue getValue() {
		return value;
	}

	public void setValue(CodeValue value) {
		CodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}
}
