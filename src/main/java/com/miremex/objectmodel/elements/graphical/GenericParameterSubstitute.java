/*
 * Pairs a reference to a generic parameter with the type given for it. getActualValue resolves the
 * type in effect, falling back to the bound written in the parameter's declaration when the given
 * value is blank.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.ItemReference;

/**
 * The type an embedded object gives a generic parameter of its class ("Value"); an empty value
 * means the parameter's bound.
 */
public class GenericParameterSubstitute extends AbstractModelElement {

	private ItemReference<GenericParameter> genericParameterReference;

	@PropertyName("Value")
	private CodeValue value = new CodeValue("");

	public GenericParameterSubstitute() {
	}

	/**
	 * This constructor sets both fields directly and fires no event; a null value here makes
	 * getActualValue look to the parameter.
	 */
	public GenericParameterSubstitute(ItemReference<GenericParameter> genericParameterReference, CodeValue value) {
		this.genericParameterReference = genericParameterReference;
		this.value = value;
	}

	public ItemReference<GenericParameter> getGenericParameterReference() {
		return genericParameterReference;
	}

	public CodeValue getValue() {
		return value;
	}

	public void setValue(CodeValue value) {
		CodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}

	/**
	 * The type in effect: the value, or when it is empty the bound of the generic parameter ("T
	 * extends Agent" gives "Agent").
	 */
	public CodeValue getActualValue() {
		if (value != null && value.getCode() != null && !value.getCode().isBlank()) {
			return value;
		}
		GenericParameter parameter = genericParameterReference == null ? null : genericParameterReference.getElement();
		// Without a resolvable parameter or declaration code, the stored value is returned as it
		// is, even if it is blank or null.
		if (parameter == null || parameter.getValue() == null || parameter.getValue().getCode() == null) {
			return value;
		}
		// Splitting on "extends" with whitespace on both sides and keeping the last part gives the
		// bound. "T extends Agent" splits into ["T", "Agent"] and yields "Agent"; a plain "T" has
		// no match and yields "T".
		String[] parts = parameter.getValue().getCode().split("\\s+extends\\s+");
		return new CodeValue(parts[parts.length - 1].trim());
	}

	@Override
	public GenericParameterSubstitute clone() {
		// Only the inherited clone runs here; neither field is replaced in the copy.
		return (GenericParameterSubstitute) super.clone();
	}
}
