package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * The ruler of an agent type: how many pixels make a length unit.
 */
public interface OMScale extends OMAbstractAnimationLayerElement {
}
