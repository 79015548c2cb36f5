/*
 * Slider control with the inherited variable link plus "Orientation", HORIZONTAL by default;
 * setOrientation stores the value and fires a change with the old and the new orientation.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A slider laid out by "Orientation", linkable to a numeric variable.
 */
public class Slider extends AbstractLinkableControl implements OMSlider {

	@PropertyName("Orientation")
	private OrientationEnum orientation = OrientationEnum.HORIZONTAL;

	public Slider() {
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
