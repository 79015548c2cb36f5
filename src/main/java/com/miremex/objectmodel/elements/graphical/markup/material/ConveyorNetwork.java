/*
 * Groups conveyors and nodes as one markup aggregate, typed to hold any object-model markup.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A network of conveyors and their nodes (members keep the coordinates of the network's
 * container).
 */
public class ConveyorNetwork extends MarkupAggregator<OMAbstractMarkup> implements OMConveyorNetwork {
	private static final long serialVersionUID = 1L;
}
