package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A flow of system dynamics between stocks.
 */
public interface OMFlow extends OMAbstractGraphicalElement, IConnection {
}
