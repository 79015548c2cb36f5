/*
 * Holds the argument's name and type as serializable strings; the name is fixed at construction,
 * while the type can be changed later.
 */
package com.miremex.objectmodel.elements;

/**
 * An argument of a function or of a parameter's action: its name and type (as code).
 */
public class MethodArgument implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;

	public MethodArgument(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
