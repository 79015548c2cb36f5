/*
 * Holds a markup aggregator typed to OMAbstractMarkup members; all grouping behaviour comes from
 * MarkupAggregator, and the class adds no state.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A railway network: the tracks and switches that belong together (members keep the coordinates
 * of the yard's container).
 */
public class Railyard extends MarkupAggregator<OMAbstractMarkup> implements OMRailyard {
	private static final long serialVersionUID = 1L;

	public Railyard() {
	}
}
