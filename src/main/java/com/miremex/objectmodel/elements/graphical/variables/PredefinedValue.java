/*
 * Immutable holder of one code value; having no setter, it is shared between copies by
 * ParameterEditor's clone.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * One of the values a parameter editor offers (in a combo box or radio buttons).
 */
public class PredefinedValue implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final ICodeValue value;

	public PredefinedValue(ICodeValue value) {
		this.value = value;
	}

	public ICodeValue getValue() {
		return value;
	}
}
