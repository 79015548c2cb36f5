/*
 * Wraps an expression string as an immutable value; withCode returns a new instance, and equality
 * compares the exact runtime class and the code.
 */
package com.miremex.objectmodel.elements;

import java.util.Objects;

/**
 * An immutable value given as code.
 */
public class CodeValue implements ICodeValue, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String code;

	public CodeValue(String code) {
		this.code = code;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public CodeValue withCode(String code) {
		return new CodeValue(code);
	}

	@Override
	public boolean equals(Object o) {
		// Comparing getClass rather than using instanceof keeps a value from equalling a subclass
		// value that has the same code.
		return o != null && o.getClass() == getClass() && Objects.equals(code, ((CodeValue) o).code);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(code);
	}

	@Override
	public String toString() {
		return code;
	}
}
