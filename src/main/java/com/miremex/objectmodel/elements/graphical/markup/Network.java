/*
 * Adds no state: membership, order and change events all come from MarkupAggregator and its
 * superclasses.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network: paths, nodes, network ports and other markup that belong together (agents move
 * along it). Its members keep the coordinates of its container.
 */
public class Network extends MarkupAggregator<OMAbstractMarkup> implements OMNetwork {
	private static final long serialVersionUID = 1L;

	public Network() {
	}
}
