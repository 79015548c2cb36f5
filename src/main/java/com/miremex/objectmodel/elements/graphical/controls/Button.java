/*
 * Models a push button whose only own property, "Label Text", starts as "button"; setting it fires
 * a "Label Text" change with the old and the new text.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A push button showing "Label Text".
 */
public class Button extends Control implements OMButton {

	@PropertyName("Label Text")
	private String labelText = "button";

	public Button() {
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		String old = this.labelText;
		this.labelText = labelText;
		firePropertyChange("Label Text", old, labelText);
	}
}
