/*
 * Models a check box. It inherits the variable link of AbstractLinkableControl and adds "Label
 * Text", which starts as "check box" and whose setter fires a change with the old and the new
 * text.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A check box showing "Label Text", linkable to a boolean variable.
 */
public class CheckBox extends AbstractLinkableControl implements OMCheckBox {

	@PropertyName("Label Text")
	private String labelText = "check box";

	public CheckBox() {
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
