/*
 * A graphical element that serves as another element's label. The constructors turn off its own
 * label display and set the owner as its parent, optionally with an offset.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * The name label of a graphical element. Its parent is the owner (which shows the owner's name);
 * x and y ("x", "y") are the offset from the owner's label origin.
 */
public class Label extends AbstractGraphicalElement implements OMLabel {
	private static final long serialVersionUID = 1L;

	public Label() {
		setShowLabel(false);
	}

	/** A label of the owner at offset (0, 0); the owner still has to take it (setLabel). */
	public Label(AbstractModelElement owner) {
		this();
		// Only the parent link is set here; the owner's label field is filled by the owner's
		// setLabel, as the element constructors in this package do.
		setParent(owner);
	}

	public Label(AbstractModelElement owner, double x, double y) {
		this(owner);
		setX(x);
		setY(y);
	}

	@Override
	public Label clone() {
		return (Label) super.clone();
	}
}
