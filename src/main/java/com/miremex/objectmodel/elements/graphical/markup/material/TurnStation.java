/*
 * A conveyor node type that adds nothing to AbstractControlledConveyorNode except the
 * OMTurnStation interface.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A turn station: turns items between conveyors on two opposite sides.
 */
public class TurnStation extends AbstractControlledConveyorNode<TurnStation> implements OMTurnStation {
	private static final long serialVersionUID = 1L;
}
