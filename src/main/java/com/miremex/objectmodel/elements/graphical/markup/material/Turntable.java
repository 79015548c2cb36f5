/*
 * A conveyor node type that adds nothing to AbstractControlledConveyorNode except the OMTurntable
 * interface.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A turntable: turns items from any conveyor around it to any other.
 */
public class Turntable extends AbstractControlledConveyorNode<Turntable> implements OMTurntable {
	private static final long serialVersionUID = 1L;
}
