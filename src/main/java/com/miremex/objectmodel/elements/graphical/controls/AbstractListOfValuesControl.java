/*
 * Keeps the shared state of list-style controls: the offered texts, their colour and their font.
 * Each is a named property whose setter fires a change with the old and the new value.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.Font;

/**
 * A control offering a list of texts to choose from ("Values"), written in "Text Color" (ARGB)
 * and "Font".
 */
public abstract class AbstractListOfValuesControl extends AbstractLinkableControl {

	/**
	 * Starts as an empty array, and setValues cannot make it null, because cloning a null array
	 * throws NullPointerException.
	 */
	@PropertyName("Values")
	private String[] values = new String[0];

	@PropertyName("Text Color")
	private Integer textColor = 0xFF000000;

	@PropertyName("Font")
	private Font font = new Font("Dialog", Font.PLAIN, 11);

	protected AbstractListOfValuesControl() {
	}

	/** The texts offered (the array itself: replace it through setValues). */
	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		String[] old = this.values;
		// Stores a copy, so later edits to the caller's array do not reach the control; the event
		// carries that copy as the new value.
		this.values = values.clone();
		firePropertyChange("Values", old, this.values);
	}

	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		Integer old = this.textColor;
		this.textColor = textColor;
		firePropertyChange("Text Color", old, textColor);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		Font old = this.font;
		this.font = font;
		firePropertyChange("Font", old, font);
	}
}
