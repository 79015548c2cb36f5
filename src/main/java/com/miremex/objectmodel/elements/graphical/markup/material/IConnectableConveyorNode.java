package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;

/**
 * A node that a conveyor being drawn attaches to when its end is dropped inside the node's
 * bounds (turntables, transfer tables, turn stations, spurs).
 */
public interface IConnectableConveyorNode extends IConnectableNode {
}
