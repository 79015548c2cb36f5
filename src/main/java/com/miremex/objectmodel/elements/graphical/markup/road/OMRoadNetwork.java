package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * A network of roads and junctions sharing lane width, traffic side and looks.
 */
public interface OMRoadNetwork extends OMAbstractMarkupAggregator<OMAbstractMarkup> {
}
