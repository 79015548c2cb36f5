/*
 * Declares a variable whose name is the element's name, with a type and an initial value held as
 * text. Each setter fires a change under its field's property name. The default size is 100 by 30.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * Declares a variable (its name is the element's name) of a type with an initial value.
 */
public class LocalVariable extends AbstractActionElement implements OMLocalVariable {

	/**
	 * Defaults to "int" with an empty initial value.
	 */
	@PropertyName("Type")
	private String type = "int";

	@PropertyName("Initial Value")
	private String initialValue = "";

	public LocalVariable() {
		super(100, 30);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		String old = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("Initial Value", old, initialValue);
	}
}
