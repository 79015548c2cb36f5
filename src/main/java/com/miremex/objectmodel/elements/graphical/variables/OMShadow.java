package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A shadow: another place where a variable is drawn and linked.
 */
public interface OMShadow extends OMAbstractGraphicalElement, IConnectable {
}
