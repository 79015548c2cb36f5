/*
 * List control that starts 100 tall rather than at Control's default height of 30.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list of values to choose from, linkable to a variable.
 */
public class ListBox extends AbstractListOfValuesControl implements OMListBox {

	public ListBox() {
		setHeight(100);
	}
}
