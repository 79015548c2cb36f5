/*
 * Stores the Java type name and the constant flag of a plain variable, each setter firing a
 * property change under the field's annotated name.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A variable of a Java type with an initial value; a constant one never changes.
 */
public class PlainVariable extends Variable implements OMPlainVariable {

	/**
	 * A new variable has type "double" and is not constant; the type string is not checked against
	 * any Java type here.
	 */
	@PropertyName("Type")
	private String type = "double";

	@PropertyName("Constant")
	private boolean constant;

	public PlainVariable() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	public boolean isConstant() {
		return constant;
	}

	public void setConstant(boolean constant) {
		boolean old = this.constant;
		this.constant = constant;
		firePropertyChange("Constant", old, constant);
	}
}
