/*
 * Declares read access to code and an operation that copies the value with other code.
 */
package com.miremex.objectmodel.elements;

/**
 * A value given as code (an expression).
 */
public interface ICodeValue {
	String getCode();

	/** A value of the same kind (and unit) with other code. */
	ICodeValue withCode(String code);
}
