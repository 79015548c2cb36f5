/*
 * Holds a progress bar's settings as properties: an orientation, four code texts and a flag. The
 * limits default to "0" and "100", the value to an empty text and the determinate code to "true".
 * These texts are stored as written and are neither parsed nor evaluated here. Each setter fires a
 * change under the property's displayed name with the old and the new value, so the field names
 * valueCode and determinateCode differ from the event names "Value" and "Determinate".
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A progress bar laid out by "Orientation". Its limits and value are code ("Min Value", "Max
 * Value", "Value"); it is determinate while "Determinate" is true; "Show Progress String" writes a
 * text over it.
 */
public class ProgressBar extends Control implements OMProgressBar {

	@PropertyName("Orientation")
	private OrientationEnum orientation = OrientationEnum.HORIZONTAL;

	@PropertyName("Min Value")
	private String minValue = "0";

	@PropertyName("Max Value")
	private String maxValue = "100";

	/**
	 * Empty by default, so no value code is set until one is written.
	 */
	@PropertyName("Value")
	private String valueCode = "";

	@PropertyName("Determinate")
	private String determinateCode = "true";

	/**
	 * False by default, so no progress text is shown until it is switched on.
	 */
	@PropertyName("Show Progress String")
	private boolean showProgressString;

	public ProgressBar() {
	}

	public OrientationEnum getOrientation() {
		return orientation;
	}

	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		String old = this.minValue;
		this.minValue = minValue;
		firePropertyChange("Min Value", old, minValue);
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		String old = this.maxValue;
		this.maxValue = maxValue;
		firePropertyChange("Max Value", old, maxValue);
	}

	public String getValueCode() {
		return valueCode;
	}

	/**
	 * Fires "Value", not "valueCode", so listeners keyed on the field name would miss it.
	 */
	public void setValueCode(String valueCode) {
		String old = this.valueCode;
		this.valueCode = valueCode;
		firePropertyChange("Value", old, valueCode);
	}

	public String getDeterminateCode() {
		return determinateCode;
	}

	public void setDeterminateCode(String determinateCode) {
		String old = this.determinateCode;
		this.determinateCode = determinateCode;
		firePropertyChange("Determinate", old, determinateCode);
	}

	public boolean isShowProgressString() {
		return showProgressString;
	}

	public void setShowProgressString(boolean showProgressString) {
		boolean old = this.showProgressString;
		this.showProgressString = showProgressString;
		firePropertyChange("Show Progress String", old, showProgressString);
	}
}
