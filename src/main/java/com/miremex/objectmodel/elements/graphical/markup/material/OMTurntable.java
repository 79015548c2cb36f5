package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A turntable: turns items to any conveyor around it.
 */
public interface OMTurntable extends OMAbstractControlledConveyorNode {
}
