/*
 * A block that ends its chain: canHaveNext is false for it. It holds the code of the returned
 * value as text, empty by default, and its size is 80 by 30.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * Ends the chart, returning the value of its code when the chart has a return type. Nothing can
 * follow it.
 */
public class Return extends AbstractActionElement implements OMReturn {

	/**
	 * Empty by default, as for a chart without a return type.
	 */
	@PropertyName("Decision Return Code")
	private String returnCode = "";

	public Return() {
		super(80, 30);
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		String old = this.returnCode;
		this.returnCode = returnCode;
		firePropertyChange("Decision Return Code", old, returnCode);
	}
}
