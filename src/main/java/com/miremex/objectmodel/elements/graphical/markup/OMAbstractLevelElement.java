package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element placed on a level (markup and the like).
 */
public interface OMAbstractLevelElement extends OMAbstractGraphicalElement {
}
