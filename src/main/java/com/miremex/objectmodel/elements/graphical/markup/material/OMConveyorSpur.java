package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A spur: a branch point at an offset along its parent conveyor, on one side of it, where other
 * conveyors start or end.
 */
public interface OMConveyorSpur extends OMAbstractConveyorNode, IConnectable, IOffset {
}
