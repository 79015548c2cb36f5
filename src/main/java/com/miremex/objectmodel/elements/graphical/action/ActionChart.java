/*
 * The head block of a chart: besides the shared block state it holds only a return type, 100 by 30
 * by default. ActionChartUtilities.canHavePrevious refuses any block before it.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * The head block of an action chart, named as the function it stands for; its next is the first
 * block. A chart with a return type (not blank or void) returns the code of its Return blocks.
 */
public class ActionChart extends AbstractActionElement implements OMActionChart {

	/**
	 * Empty by default, which means no return type.
	 */
	@PropertyName("ReturnType")
	private String returnType = "";

	public ActionChart() {
		super(100, 30);
	}

	@Override
	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		String old = this.returnType;
		this.returnType = returnType;
		firePropertyChange("ReturnType", old, returnType);
	}
}
