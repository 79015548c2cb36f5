/*
 * Holds the editable properties of a causal loop marker; each setter fires a property change under
 * the name its field is annotated with, carrying the old and new value.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The marker of a causal loop of a system dynamics diagram: a circular arrow around its type
 * (such as "R" or "B"), turning clockwise or not, with a text below.
 */
public class CausalLoop extends AbstractGraphicalElement implements OMCausalLoop {

	/**
	 * A new loop shows "R", turns clockwise and has an empty text until the setters change them.
	 */
	@PropertyName("Type")
	private String type = "R";

	@PropertyName("Text")
	private String text = "";

	@PropertyName("Clockwise")
	private boolean clockwise = true;

	/**
	 * null until set, which stands for the default color.
	 */
	@PropertyName("Color")
	private Integer color;

	public CausalLoop() {
	}

	public String getType() {
		return type;
	}

	/**
	 * Any string is stored; nothing here limits the type to "R" or "B".
	 */
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("Text", old, text);
	}

	public boolean isClockwise() {
		return clockwise;
	}

	public void setClockwise(boolean clockwise) {
		boolean old = this.clockwise;
		this.clockwise = clockwise;
		firePropertyChange("Clockwise", old, clockwise);
	}

	/** ARGB, or null for the default color. */
	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}
}
