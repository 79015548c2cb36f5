/*
 * Holds the position, the label and the display flags shared by graphical elements. Every flag or
 * coordinate setter saves the old value, stores the new one and fires a property change named
 * after the field's @PropertyName. The label is kept as the concrete Label and is reparented
 * whenever it is set or cloned, so the held label's parent is this element.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * Base of every element drawn in the graphical editor. The position ("x", "y") is relative to the
 * element's group when it is in one, else absolute in its container. The label is an owned part
 * (its parent is this element); its x/y are offsets from the label origin of this element.
 */
public abstract class AbstractGraphicalElement extends AbstractModelElement implements OMAbstractGraphicalElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("x")
	private double x;

	@PropertyName("y")
	private double y;

	@PropertyName("Show label")
	private boolean showLabel = true;

	@PropertyName("PublicElement")
	private boolean publicFlag;

	@PropertyName("Embedded Icon")
	private boolean embeddedIcon;

	private Label label;

	protected AbstractGraphicalElement() {
	}

	protected AbstractGraphicalElement(String name) {
		super(name);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public void setX(double x) {
		double old = this.x;
		this.x = x;
		firePropertyChange("x", old, x);
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void setY(double y) {
		double old = this.y;
		this.y = y;
		firePropertyChange("y", old, y);
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		boolean old = this.showLabel;
		this.showLabel = showLabel;
		firePropertyChange("Show label", old, showLabel);
	}

	/** Whether the element is visible from outside its agent type (shown on embedded objects). */
	public boolean isPublicFlag() {
		return publicFlag;
	}

	public void setPublicFlag(boolean publicFlag) {
		boolean old = this.publicFlag;
		this.publicFlag = publicFlag;
		firePropertyChange("PublicElement", old, publicFlag);
	}

	/** Whether the element is drawn in the icon of embedded objects of its agent type. */
	public boolean isEmbeddedIcon() {
		return embeddedIcon;
	}

	public void setEmbeddedIcon(boolean embeddedIcon) {
		boolean old = this.embeddedIcon;
		this.embeddedIcon = embeddedIcon;
		firePropertyChange("Embedded Icon", old, embeddedIcon);
	}

	/** The label, or null for elements that have none. */
	@Override
	public Label getLabel() {
		return label;
	}

	/** Takes the label as an owned part: its parent becomes this element. */
	public void setLabel(OMLabel label) {
		// The argument must be a Label or null, else the cast throws ClassCastException; null
		// clears the label. Setting the label fires no property change.
		this.label = (Label) label;
		if (label != null) {
			label.setParent(this);
		}
	}

	/** A copy whose label is a copy too, owned by the copy. */
	@Override
	public AbstractGraphicalElement clone() {
		// The superclass clone is taken first, then its label is replaced by a copy whose parent
		// is the new element, so the two elements never share a label.
		AbstractGraphicalElement copy = (AbstractGraphicalElement) super.clone();
		if (label != null) {
			copy.label = label.clone();
			copy.label.setParent(copy);
		}
		return copy;
	}
}
