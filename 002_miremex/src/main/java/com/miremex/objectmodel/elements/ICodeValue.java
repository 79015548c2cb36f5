package com.miremex.objectmodel.elements;

/**
 * A value given as code (an expression).
 */
public interface ICodeValue {
	String getCode();
}
