/*
 * Adds to the dynamic variable base the flags and color shared by auxiliary and flow variables.
 * Each setter takes the old value before assigning, then passes both to firePropertyChange, so
 * listeners always receive the pair old and new.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A system dynamics variable given by a formula (auxiliary or flow). An external one takes its
 * value from outside its agent type, through a connector to a port.
 */
public abstract class AbstractFormulaVariable extends DynamicVariable {

	@PropertyName("External")
	private boolean external;

	@PropertyName("Constant")
	private boolean constant;

	@PropertyName("Color")
	private Integer color;

	protected AbstractFormulaVariable() {
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		boolean old = this.external;
		this.external = external;
		firePropertyChange("External", old, external);
	}

	public boolean isConstant() {
		return constant;
	}

	public void setConstant(boolean constant) {
		boolean old = this.constant;
		this.constant = constant;
		firePropertyChange("Constant", old, constant);
	}

	/** ARGB, or null for the default color. */
	public Integer getColor() {
		return color;
	}

	/**
	 * null is accepted and means the default color.
	 */
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}
}
