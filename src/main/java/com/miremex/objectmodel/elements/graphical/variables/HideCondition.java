/*
 * Pairs a parameter with a code value; unlike the model elements, its setters fire no property
 * change.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A condition under which a parameter is hidden in the parameter editor: another parameter of the
 * class has the given value.
 */
public class HideCondition implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private Parameter parameter;
	private ICodeValue value;

	public HideCondition(Parameter parameter, ICodeValue value) {
		this.parameter = parameter;
		this.value = value;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public ICodeValue getValue() {
		return value;
	}

	public void setValue(ICodeValue value) {
		this.value = value;
	}

	/**
	 * Shallow copy: the copy refers to the same Parameter and ICodeValue, which is why a copied
	 * conditions tree still names the original parameters.
	 */
	@Override
	public HideCondition clone() {
		try {
			// Cannot fail here, since the class implements Cloneable; the catch only satisfies the
			// checked exception.
			return (HideCondition) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
