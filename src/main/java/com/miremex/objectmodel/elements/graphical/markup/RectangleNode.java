/*
 * Marks a rectangle markup as a network node that can also be grouped; its shape and properties
 * all come from AbstractRectangleMarkup.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * A rectangular node of a network: paths end on its outline; agents wait or gather inside (at its
 * attractors).
 */
public class RectangleNode extends AbstractRectangleMarkup implements OMRectangleNode, IConnectableNode, IGroupable {
	private static final long serialVersionUID = 1L;

	public RectangleNode() {
	}
}
