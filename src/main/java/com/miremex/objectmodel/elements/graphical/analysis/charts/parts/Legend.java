/*
 * Holds a chart legend's side, band depth and text color as editable properties. Each setter
 * stores the new value and then fires a change carrying the old and new values, under the same
 * name as the field's PropertyName annotation.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * The legend band of a chart along one side (its place), of the given size. Part of its chart (the chart is its parent).
 */
public class Legend extends AbstractModelElement {

	@PropertyName("Legend Place")
	private PlaceEnum place = PlaceEnum.SOUTH;

	@PropertyName("Legend Size")
	private double size = 30;

	@PropertyName("Legend Text Color")
	private Integer textColor = 0xFF000000;

	public Legend() {
	}

	public PlaceEnum getPlace() {
		return place;
	}

	public void setPlace(PlaceEnum place) {
		// The old value is read before the assignment so the event can carry both values.
		PlaceEnum old = this.place;
		this.place = place;
		firePropertyChange("Legend Place", old, place);
	}

	/** The depth of the band across its side. */
	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		double old = this.size;
		this.size = size;
		firePropertyChange("Legend Size", old, size);
	}

	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		Integer old = this.textColor;
		this.textColor = textColor;
		firePropertyChange("Legend Text Color", old, textColor);
	}
}
