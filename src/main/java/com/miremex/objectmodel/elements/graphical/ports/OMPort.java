package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A port of an agent type: where connectors from outside (at the embedded objects of the type)
 * and from inside meet.
 */
public interface OMPort extends OMAbstractGraphicalElement, IConnectable {
}
