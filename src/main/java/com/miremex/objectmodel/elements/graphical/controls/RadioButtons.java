/*
 * Radio button set whose options are the inherited values. It adds "Orientation", VERTICAL by
 * default, with a setter that fires a change.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A set of radio buttons, one per value, laid out by "Orientation"; linkable to a variable that
 * takes the index of the chosen one.
 */
public class RadioButtons extends AbstractListOfValuesControl implements OMRadioButtons {

	@PropertyName("Orientation")
	private OrientationEnum orientation = OrientationEnum.VERTICAL;

	public RadioButtons() {
		// Replaces the empty default list through setValues, which stores a copy and fires a
		// "Values" change.
		setValues(new String[] { "option 1", "option 2" });
	}

	public OrientationEnum getOrientation() {
		return orientation;
	}

	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}
}
