/*
 * Holds an immutable, serializable pair of a parameter name and its code value. It names the
 * parameter by a string, unlike ParamValue, which holds the Parameter object itself.
 */
package com.miremex.objectmodel.elements;

/**
 * A parameter value by parameter name.
 */
public class ParamNameValue implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final ICodeValue value;

	public ParamNameValue(String name, ICodeValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public ICodeValue getValue() {
		return value;
	}
}
