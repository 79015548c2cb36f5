package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * A group of presentation elements, moved and rotated together.
 */
public interface OMGroup extends OMAbstractAnimationLayerElement {
}
