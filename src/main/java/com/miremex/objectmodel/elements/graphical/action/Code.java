/*
 * A block holding code as text, empty by default and 100 by 30 in size. Its setter fires a change
 * under the field's property name, like every other block setter.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A block of plain code.
 */
public class Code extends AbstractActionElement implements OMCode {

	@PropertyName("Decision Action Code")
	private String actionCode = "";

	public Code() {
		super(100, 30);
	}

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		String old = this.actionCode;
		this.actionCode = actionCode;
		firePropertyChange("Decision Action Code", old, actionCode);
	}
}
