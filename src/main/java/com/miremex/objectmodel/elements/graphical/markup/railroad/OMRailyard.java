package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * A railway network: tracks and switches that belong together.
 */
public interface OMRailyard extends OMAbstractMarkupAggregator<OMAbstractMarkup> {
}
