package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A turn station: turns items between two opposite conveyors.
 */
public interface OMTurnStation extends OMAbstractControlledConveyorNode {
}
