package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of paths and nodes.
 */
public interface OMNetwork extends OMAbstractMarkupAggregator<OMAbstractMarkup> {
}
