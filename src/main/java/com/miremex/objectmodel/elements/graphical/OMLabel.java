package com.miremex.objectmodel.elements.graphical;

/**
 * The name label of a graphical element: its parent is the owner, its x/y the offset from the
 * owner's label origin.
 */
public interface OMLabel extends OMAbstractGraphicalElement {
}
