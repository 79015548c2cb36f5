/*
 * Adds no state of its own: member storage, order and events all come from MarkupAggregator.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of GIS markup (points, routes, regions) on a map; its members keep the map's
 * coordinates.
 */
public class GISNetwork extends MarkupAggregator<OMAbstractMarkup> implements OMGISNetwork {
	private static final long serialVersionUID = 1L;

	public GISNetwork() {
	}
}
