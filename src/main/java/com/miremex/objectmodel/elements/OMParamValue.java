/*
 * Describes the value that an embedded object assigns to one parameter, with a flag that marks the
 * value as ignored.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The value an embedded object gives one parameter of its agent type.
 */
public interface OMParamValue extends OMAbstractModelElement {
	OMParameter getParameter();

	ICodeValue getValue();

	boolean isIgnored();

	void setValue(ICodeValue value);
}
