package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A conveyor node that moves the items itself (turntable, transfer table, turn station).
 */
public interface OMAbstractControlledConveyorNode extends OMAbstractConveyorNode {
}
