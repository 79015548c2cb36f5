/*
 * A conveyor node type that adds nothing to AbstractControlledConveyorNode and passes itself as
 * the type parameter.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A transfer table: moves items between conveyors that meet it at right angles (four directions).
 */
public class TransferTable extends AbstractControlledConveyorNode<TransferTable> {
	private static final long serialVersionUID = 1L;
}
