package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An output of the agent type.
 */
public interface OMOutput extends OMAbstractGraphicalElement {
}
