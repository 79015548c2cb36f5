package com.miremex.objectmodel.elements.graphical;

/**
 * A graphical element of the presentation layer (shapes, markup): drawn in 2D and/or 3D, lockable.
 */
public interface OMAbstractAnimationLayerElement extends OMAbstractGraphicalElement {
}
