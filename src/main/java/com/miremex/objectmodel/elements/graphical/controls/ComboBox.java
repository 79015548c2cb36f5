/*
 * Drop-down control whose values, text look and link all come from its base classes.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A drop-down list of values, linkable to a variable.
 */
public class ComboBox extends AbstractListOfValuesControl implements OMComboBox {

	public ComboBox() {
	}
}
