package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * A network of conveyors and their nodes.
 */
public interface OMConveyorNetwork extends OMAbstractMarkupAggregator<OMAbstractMarkup> {
}
