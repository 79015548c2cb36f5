/*
 * Holds a text shape's content, colour, font, alignment and rotation as bound properties. Each
 * setter stores the value and fires an event named after the field's @PropertyName, with the old
 * and new values. A new text reads "text" in opaque black, 12-point plain SansSerif, left-aligned
 * and unrotated.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A text shown at its position ("Text", possibly several lines), with "Color" (ARGB), "Font" and
 * "Alignment" about the position, turned about it ("Rotation").
 */
public class Text extends AbstractShape implements OMText, IRotatable {

	@PropertyName("Text")
	private String text = "text";

	/**
	 * In ARGB, 0xFF000000 is full alpha with zero red, green and blue, which gives opaque black.
	 */
	@PropertyName("Color")
	private Integer color = 0xFF000000;

	@PropertyName("Font")
	private Font font = new Font("SansSerif", Font.PLAIN, 12);

	@PropertyName("Alignment")
	private AlignmentEnum alignment = AlignmentEnum.LEFT;

	@PropertyName("Rotation")
	private float rotation;

	public Text() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("Text", old, text);
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	public Font getFont() {
		return font;
	}

	/**
	 * The Font object is stored as passed, without a copy, and null is accepted with no check.
	 */
	public void setFont(Font font) {
		Font old = this.font;
		this.font = font;
		firePropertyChange("Font", old, font);
	}

	public AlignmentEnum getAlignment() {
		return alignment;
	}

	public void setAlignment(AlignmentEnum alignment) {
		AlignmentEnum old = this.alignment;
		this.alignment = alignment;
		firePropertyChange("Alignment", old, alignment);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}
}
