/*
 * The simplest concrete conveyor node, adding nothing to the shared base.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A plain joint of conveyors (at the start or end of a conveyor): items pass straight through; the
 * conveyors end at its position.
 */
public class ConveyorPointNode extends AbstractConveyorNode<ConveyorPointNode> {
	private static final long serialVersionUID = 1L;
}
