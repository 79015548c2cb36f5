/*
 * Marks a polygon markup as a network node; its shape and properties all come from
 * AbstractPolygonMarkup.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A polygonal node of a network: paths end on its outline; agents wait or gather inside (at its
 * attractors).
 */
public class PolygonNode extends AbstractPolygonMarkup implements OMPolygonNode, IConnectableNode {
	private static final long serialVersionUID = 1L;

	public PolygonNode() {
	}
}
