/*
 * Adds no state to AbstractRoadMarkup; it is the common base of markup drawn beside the lanes,
 * such as BusStop.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Markup beside a road, a lane wide, along the border of the lanes of its side (bus stops,
 * parking lots). On the forward side it reaches from its offset on, on the backward side back
 * from it.
 */
public abstract class AbstractSideRoadMarkup extends AbstractRoadMarkup {
	private static final long serialVersionUID = 1L;

	protected AbstractSideRoadMarkup() {
	}
}
