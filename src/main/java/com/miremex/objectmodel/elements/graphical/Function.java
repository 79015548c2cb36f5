/*
 * Stores a function's argument list, return type and body as properties; each setter fires a
 * change with the old and new value. The element owns its argument ArrayList: setArguments copies
 * its input, and clone gives the copy a list of its own.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.PropertyName;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of an agent type: "Arguments", "ReturnType" ("void" or empty: an action only) and
 * "Function Body" (code).
 */
public class Function extends AbstractGraphicalElement implements OMFunction {

	@PropertyName("Arguments")
	private ArrayList<MethodArgument> arguments = new ArrayList<>();

	@PropertyName("ReturnType")
	private String returnType = "void";

	@PropertyName("Function Body")
	private String body = "";

	public Function() {
		setLabel(new Label(this));
	}

	/**
	 * Returns the stored list itself, not a copy; changing it directly fires no property change.
	 */
	public List<MethodArgument> getArguments() {
		return arguments;
	}

	public void setArguments(List<MethodArgument> arguments) {
		List<MethodArgument> old = this.arguments;
		this.arguments = new ArrayList<>(arguments);
		firePropertyChange("Arguments", old, this.arguments);
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		String old = this.returnType;
		this.returnType = returnType;
		firePropertyChange("ReturnType", old, returnType);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		String old = this.body;
		this.body = body;
		firePropertyChange("Function Body", old, body);
	}

	@Override
	public Function clone() {
		Function copy = (Function) super.clone();
		// Copying the list means adding or removing arguments on the copy leaves the original's
		// list alone, while the MethodArgument objects themselves stay shared.
		copy.arguments = new ArrayList<>(arguments);
		return copy;
	}
}
