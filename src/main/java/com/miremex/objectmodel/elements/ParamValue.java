/*
 * Links one Parameter to the code value an embedded object gives it, plus an "Ignored" flag. The
 * element takes its name from that parameter. Both setters fire change events named like their
 * @PropertyName fields.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * The value an embedded object gives one parameter of its agent type; null means the parameter's
 * default. Named after its parameter.
 */
public class ParamValue extends AbstractModelElement implements OMParamValue {
	private Parameter parameter;

	@PropertyName("Value")
	private ICodeValue value;

	@PropertyName("Ignored")
	private boolean ignored;

	/**
	 * Leaves the parameter null; getName then falls back to the element's own stored name.
	 */
	public ParamValue() {
	}

	public ParamValue(Parameter parameter, ICodeValue value) {
		this.parameter = parameter;
		this.value = value;
	}

	@Override
	public Parameter getParameter() {
		return parameter;
	}

	@Override
	public String getName() {
		// The name always follows the parameter, so renaming the parameter renames this value, and
		// setName has no visible effect while a parameter is set.
		return parameter != null ? parameter.getName() : super.getName();
	}

	@Override
	public ICodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(ICodeValue value) {
		ICodeValue old = this.value;
		this.value = value;
		// The event is named "Value", the same name as the field's @PropertyName, so anything that
		// looks properties up by name finds this one.
		firePropertyChange("Value", old, value);
	}

	@Override
	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		boolean old = this.ignored;
		this.ignored = ignored;
		firePropertyChange("Ignored", old, ignored);
	}
}
