package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * Space markup (paths, nodes, walls, networks, ...).
 */
public interface OMAbstractMarkup extends OMAbstractAnimationLayerElement, OMAbstractLevelElement {
}
